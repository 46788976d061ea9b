/*
 * Shows the signed-in buyer's referral offer and lets them share a referral message through
 * ShareAppsActivity. onCreate wires the share view and calls loadReferralOffer, which fetches the
 * offer only when a session is active and passes the result, or null, to showReferralOffer. That
 * method either fills in the details and expiry text or, when there is no usable offer, forwards
 * straight to ShareAppsActivity and closes this screen. The referralOffer field is set only on the
 * display path, and the share click reads it to choose between the coupon message and the generic
 * one.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.model.ReferralOffer;

public class ReferFriendActivity extends BuyerBaseActivity{

    /**
     * Read once in onCreate from preferences and not re-read by reloadData, so the share message
     * uses the buyer details stored when the screen opened.
     */
    BuyerDetails buyer;
    ReferralOffer referralOffer;

    TextView detailsText, expiryDateText;
    View referAndEarnView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_friend);
        getAnalyticsTracker().sendScreen("Refer Friend");
        initViews();

        buyer = preferences.getBuyerDetails();

        ImageView image = (ImageView) findViewById(R.id.image);
        detailsText = (TextView) findViewById(R.id.details);
        expiryDateText = (TextView) findViewById(R.id.expiry_date);
        referAndEarnView = findViewById(R.id.referAndEarn);

        referAndEarnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active session a tap only shows a toast. With one, the generic
                // subject and message are the defaults, and the message is replaced below only
                // when both the offer and a non-empty referral ID exist.
                if (preferences.isSessionActive()) {
                    String subject = getReferralSubject();
                    String message = getReferralMessage();

                    // If logged in & has referralOffer
                    if (referralOffer != null && buyer != null) {
                        // If buyer has referral id
                        if (buyer.getReferralID() != null && buyer.getReferralID().length() > 0) {
                            // Example: referral ID "abc12", receiver offer "Rs.100 off" and a
                            // minimum order of 500 give "... use coupon ABC12 and get Rs.100 off
                            // on min order of Rs." followed by 500 in grouped form. A minimum
                            // order of 0 or less drops the minimum-order clause and ends the text
                            // right after the offer.
                            message = "Dekho idar meat mast fresh hai, try Butchero (https://www.butchero.example), use coupon " + buyer.getReferralID().toUpperCase() + " and get " + referralOffer.getReceiverOffer() + (referralOffer.getReceiverMinimumOrder() > 0 ? " on min order of Rs." + AppUtils.formatGroupedNumber(referralOffer.getReceiverMinimumOrder()) : "") + ".";
                        }
                    }

                    Intent shareApp = new Intent(context, ShareAppsActivity.class);
                    shareApp.putExtra("SUBJECT", subject);
                    shareApp.putExtra("MESSAGE", message);
                    startActivity(shareApp);
                }else{
                    showToast("Please login to continue...");
                }
            }
        });

        loadReferralOffer();
    }

    /**
     * Every menu item, not only home, is handled as back, and the event is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        loadReferralOffer();
    }

    /**
     * An offer is usable only when both the receiver and sender discount values are positive. For
     * example, receiver 50 and sender 0 takes the forwarding branch, and so does the null passed
     * in for a signed-out user.
     */
    public void showReferralOffer(ReferralOffer referralOffer){
        if(referralOffer == null || referralOffer.getReceiverDiscountValue() <= 0 || referralOffer.getSenderDiscountValue() <= 0){
            // No usable offer: go straight to sharing the app
            Intent shareApp = new Intent(context, ShareAppsActivity.class);
            shareApp.putExtra("ANALYTICS_TITLE", "Refer Friend");
            shareApp.putExtra("SUBJECT", getReferralSubject());
            shareApp.putExtra("MESSAGE", getReferralMessage());
            startActivity(shareApp);
            // Finishing here means back from the share screen does not return to an empty referral
            // screen.
            finish();
        }else{
            this.referralOffer = referralOffer;
            detailsText.setText(AppUtils.htmlToText(referralOffer.getFormatterReferralOfferDetails()));

            String expiryDate = referralOffer.getExpiryDate();
            // If expiry date found, show it
            if(expiryDate != null && expiryDate.length() > 0) {
                expiryDateText.setVisibility(View.VISIBLE);
                // The stored expiry is treated as a UTC string and shown in the "MMM dd, yyyy"
                // pattern after "Valid till".
                expiryDateText.setText("Valid till " + DateUtils.convertUtcToFormat(expiryDate, "MMM dd, yyyy"));
            }
            else{
                expiryDateText.setVisibility(View.GONE);
            }
            showContent();
        }
    }

    /**
     * On a failed request the offer field keeps its earlier value and an error with retry is
     * shown. A retry goes through reloadData, which calls this method again.
     */
    public void loadReferralOffer(){
        if(preferences.isSessionActive()){
            showProgressMessage("Loading...");
            getBelriniaApp().loadReferralOffer(new GeneralApi.ReferralOfferCallback() {
                @Override
                public void onResult(boolean status, int statusCode, String message, ReferralOffer referralOffer) {
                    if(status){
                        showReferralOffer(referralOffer);
                    }
                    else{
                        showErrorWithRetry("Something went wrong, try again!");
                    }
                }
            });
        }
        else{
            showReferralOffer(null);
        }
    }


    /**
     * Used both by the share click's fallback and by the no-offer path in showReferralOffer.
     */
    public String getReferralMessage(){
        return "Check out Butchero (https://www.butchero.example). They deliver fresh meat to your doorstep.";
    }
    public String getReferralSubject(){
        return "Butchero";
    }

}
