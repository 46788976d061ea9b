/*
 * Shows the buyer's profile summary from the profile API: order count and value, contact details,
 * membership badge and any outstanding balance. Paying a balance runs in steps. An amount dialog
 * comes first, then a complete-profile dialog when name, email or mobile is missing, then Razorpay
 * checkout (or Paytm if that wallet is picked), and last the payment is recorded with the server
 * through PaymentResultListener. The buyerDetails field holds the last shown details and is read
 * by the payment steps and the helper listeners, so those steps need a profile to have loaded
 * first. A successful record, a cancelled payment and a confirmed failure all end by reloading the
 * profile.
 */
package com.belrinia.buyer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.widgets.vTextInputLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.activities.LoyaltyProgramActivity;
import com.belrinia.buyer.activities.ProfileActivity;
import com.belrinia.buyer.activities.ProfileEditActivity;
import com.belrinia.buyer.api.ProfileApi;
import com.belrinia.buyer.api.model.BuyerProfile;
import com.belrinia.buyer.api.model.PaymentRecord;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.payment.order.PaymentOrder;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.model.BuyerSummary;
import com.belrinia.buyer.payment.paytm.PaytmPayment;
import com.belrinia.buyer.payment.razorpay.RazorpayPayment;

import com.google.gson.Gson;

public class ProfileSummaryFragment extends BaseFragment implements View.OnClickListener {

    View ordersCountView;
    TextView ordersCountText;

    View ordersValueView;
    TextView ordersValueText;

    TextView membershipText;
    TextView userNameText;
    TextView joinDateText;
    TextView emailText;
    TextView phoneText;

    View outstandingDetailsView;
    TextView outstandingAmountText;
    View payOutstandingView;

    /**
     * Host activity, set in onViewCreated. It owns the tab titles, the selected tab, the floating
     * action button and tab switching.
     */
    ProfileActivity profileActivity;
    /**
     * Details last passed to showBuyerDetails. This stays null until a profile load succeeds or an
     * edit result arrives, and ProfileUpdateListener changes it in place.
     */
    BuyerDetails buyerDetails;

    public ProfileSummaryFragment() {}
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        profileActivity = ((ProfileActivity)getActivity());

        // Tapping either order tile switches to the order history tab (see onClick).
        ordersCountView = view.findViewById(R.id.ordersCount);          ordersCountView.setOnClickListener(this);
        ordersCountText = (TextView) view.findViewById(R.id.orders_count);

        ordersValueView = view.findViewById(R.id.ordersValue);          ordersValueView.setOnClickListener(this);
        ordersValueText = (TextView) view.findViewById(R.id.orders_value);

        membershipText = (TextView) view.findViewById(R.id.membership);                 membershipText.setOnClickListener(this);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        joinDateText = (TextView) view.findViewById(R.id.join_date);
        emailText = (TextView) view.findViewById(R.id.user_email);
        phoneText = (TextView) view.findViewById(R.id.user_phone);

        outstandingDetailsView = view.findViewById((R.id.outstandingDetailsView));
        outstandingAmountText = (TextView) view.findViewById(R.id.outstanding_amount);

        payOutstandingView = view.findViewById(R.id.payOutstandingOnline);
        payOutstandingView.setOnClickListener(this);

        // Runs once every view field above is bound, because the result callback writes into them.
        loadProfile();
    }
    
    /**
     * Stores the details first, so showSummary and the payment steps read the same object this
     * method renders. Membership is hidden for a null or blank type, or for "Bronze Member" in any
     * case.
     */
    void showBuyerDetails(BuyerDetails buyerDetails){

        this.buyerDetails = buyerDetails;

        showContent();

        userNameText.setText(buyerDetails.getName());
        // This check comes after setText, so a null, empty or all-space name is replaced with the
        // placeholder.
        if(buyerDetails.getName() == null || buyerDetails.getName().trim().length() == 0){
            userNameText.setText("User Name");
        }

        // The pattern "MMM dd, yyyy" gives a short month name, a two-digit day and a four-digit
        // year.
        joinDateText.setText("Joined on " + DateUtils.reformatDate(buyerDetails.getJoinedDate(), "MMM dd, yyyy"));
        emailText.setText(buyerDetails.getEmail());

        phoneText.setText(buyerDetails.getMobile());
        String membershipType = buyerDetails.getMembershipType();

        if(membershipType == null || membershipType.trim().length()==0 || membershipType.equalsIgnoreCase("Bronze Member")){
            membershipText.setVisibility(View.GONE);
        } else {
            membershipText.setVisibility(View.VISIBLE);
            membershipText.setText(AppUtils.spaceOut(membershipType, 2));
        }
    }
    /**
     * Fills the order tiles, then hands the header to showBuyerDetails. The outstanding block
     * below reads the buyerDetails field that call sets, so that order must be kept.
     */
    private void showSummary(BuyerSummary result) {

        showContent();

        ordersCountText.setText(AppUtils.formatGroupedNumber(result.getOrdersCount()));
        // The final total is rounded to a whole number before grouping; for example 1234.6 becomes
        // 1235, shown after the currency sign.
        ordersValueText.setText("\u20b9 "+ AppUtils.formatGroupedNumber(Math.round(result.getFinalTotal())));

        showBuyerDetails(result.getBuyerDetails());

        // A positive balance means the buyer owes money, so the amount and the pay button are
        // shown. A negative balance is shown with a pending-from-us note and no pay button. Zero
        // hides the whole block.
        if(buyerDetails.getOutstandingAmount() > 0){
            outstandingDetailsView.setVisibility(View.VISIBLE);

            payOutstandingView.setVisibility(View.VISIBLE);
            outstandingAmountText.setText(Html.fromHtml("Outstanding: <b>\u20b9 " + AppUtils.formatGroupedNumber(buyerDetails.getOutstandingAmount()) + "</b>"));
        }
        else if(buyerDetails.getOutstandingAmount() < 0){
            outstandingDetailsView.setVisibility(View.VISIBLE);

            payOutstandingView.setVisibility(View.GONE);
            outstandingAmountText.setText(Html.fromHtml("Outstanding: <b>\u20b9 " + AppUtils.formatGroupedNumber(buyerDetails.getOutstandingAmount()) + "</b> (Pending from us)"));
        }
        else{
            outstandingDetailsView.setVisibility(View.GONE);
        }
    }



    /**
     * Hides the activity's button, shows a loading message and requests the summary. On success it
     * renders the summary, shows the button again and saves the buyer details in the background.
     * On failure it stops loading with the status code and shows a network error, whose retry
     * comes back through onRetry. It is called from onViewCreated, onRetry, PaymentResultListener
     * and after a payment is cancelled or fails.
     */
    void loadProfile(){

        setProgressVisible(false);

        showLoading("Loading your profile, wait..");


        getApiService().getProfileApi().getProfile(new ProfileApi.ProfileCallback() {
            @Override
            public void onResult(boolean isSuccess, int statusCode, BuyerSummary buyerSummary) {
                if(isSuccess){
                    showSummary(buyerSummary);

                    setProgressVisible(true);


                    sessionManager.saveBuyerDetailsAsync(buyerSummary.getBuyerDetails(), new StatusCallback() {
                        @Override
                        public void onStatus(boolean isDone, int statusCode, String message) {
                            // The broadcast goes out once the save reports back, whatever isDone
                            // says.
                            new BroadcastSender(context).displayMembershipDetails();
                        }
                    });

                } else {
                    stopLoading(statusCode);
                    showNetworkError(statusCode, "Unable to load your profile, try again!");
                }
            }
        });

    }


    /**
     * Changes the activity's floating button only while the selected tab's title is "Profile",
     * ignoring case. Nothing happens while profileActivity is null.
     */
    private void setProgressVisible(boolean visible){
        if(profileActivity != null && profileActivity.tabTitles[profileActivity.selectedTab].equalsIgnoreCase("Profile")){
            profileActivity.setFabVisible(visible);
        }
    }
    /**
     * Opens the edit screen with the current details as JSON under buyer_details_json, using
     * request code 18. The edited details come back in onActivityResult.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        Intent profileEditIntent = new Intent(getActivity(), ProfileEditActivity.class);
        profileEditIntent.putExtra("buyer_details_json", new Gson().toJson(buyerDetails));
        startActivityForResult(profileEditIntent, 18);
    }

    @Override
    public void onRetry() {
        super.onRetry();

        loadProfile();
    }

    /**
     * Acts only when both the request code and the result code are 18, so any other result from
     * the edit screen is ignored. It parses profile_data_json into BuyerDetails and redraws the
     * header. Null data, bad JSON or any error while showing it is caught and only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == 18 && requestCode == 18){
            try{
                String profileDataJson = data.getStringExtra("profile_data_json");

                BuyerDetails buyerDetails = new Gson().fromJson(profileDataJson, BuyerDetails.class);

                showBuyerDetails(buyerDetails);

                if(profileActivity != null){
                    // With a known host, the snackbar is tied to the activity's floating button;
                    // otherwise the fragment's own snackbar is used.
                    showSnackbarFrom(profileActivity.activityFab, "Profile updated successfully.", null, null);
                } else {
                    showSnackbarWithAction("Profile updated successfully.", null, null);
                }
            }catch (Exception e){e.printStackTrace();}

        }
    }

    @Override
    public void onClick(View v) {

        if(v == ordersCountView || v == ordersValueView){
            profileActivity.selectTab("Order history");
        }
        else if(v == payOutstandingView){

            // The amount dialog starts with the outstanding balance filled in, and the buyer may
            // change it before pressing done.
            View paymentAmountView = LayoutInflater.from(context).inflate(R.layout.dialog_make_online_payment, null);

            final vTextInputLayout amountInput = (vTextInputLayout) paymentAmountView.findViewById(R.id.amount);
            amountInput.setText(""+AppUtils.formatDouble(buyerDetails.getOutstandingAmount()));

            paymentAmountView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelPopup();
                }
            });
            paymentAmountView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String amount = amountInput.getText();
                    amountInput.updateError("* Enter amount");

                    // An empty amount, or one that does not read as a number, is rejected.
                    if(amount.length() > 0){

                        double payAmount;
                        try {
                            // A value such as "1,200" fails here because parseDouble does not
                            // accept grouping commas. The dialog then stays open and shows the
                            // error.
                            payAmount = Double.parseDouble(amount);
                        } catch (NumberFormatException e) {
                            amountInput.showError("* Enter a valid amount");
                            return;
                        }
                        // The keyboard is hidden and this dialog closed before payment starts,
                        // since startPayment may open a second popup for missing profile details.
                        inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        cancelPopup();

                        startPayment(payAmount);
                    }
                }
            });
            showPopup(paymentAmountView);

        }
        else if(v == membershipText){
            // The badge opens the loyalty screen only when the session reports the program is
            // enabled. Otherwise the tap is ignored.
            if(sessionManager.isLoyaltyProgramEnabled()){
                Intent loyaltyIntent = new Intent(context, LoyaltyProgramActivity.class);
                startActivity(loyaltyIntent);
            }
        }

    }

    /**
     * Records a finished gateway payment with the server. PaymentResultListener closes the
     * "Processing payment..." message, then reloads on success or offers a retry that calls this
     * method again with the same record.
     */
    public void processPayment(PaymentRecord paymentRecord){

        showMessage("Processing payment...");
        getApiService().getPaymentApi().markOnlinePaymentForOutstandingAmount(paymentRecord, new PaymentResultListener(this, paymentRecord));
    }

    /**
     * Checkout needs a name, email and mobile. If any of them is null or empty, a dialog asks for
     * name and email, saves them through updateProfile, and ProfileUpdateListener then resumes
     * checkout with the same amount. The dialog edits only name and email, even when it is the
     * mobile that is missing.
     */
    public void startPayment(final double amount) {

        if(buyerDetails.getName() == null || buyerDetails.getName().length() == 0
                || buyerDetails.getEmail() == null || buyerDetails.getEmail().length() == 0
                || buyerDetails.getMobile() == null || buyerDetails.getMobile().length() == 0

                ){

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_complete_profile, null);

            final vTextInputLayout nameInput = (vTextInputLayout) view.findViewById(R.id.user_name);
            final vTextInputLayout emailInput = (vTextInputLayout) view.findViewById(R.id.user_email);

            nameInput.setText(buyerDetails.getName());
            emailInput.setText(buyerDetails.getEmail());

            view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String username = nameInput.getText();
                    nameInput.updateError("*Enter name");

                    // Only the email is trimmed; the name is checked and sent as typed.
                    String email = emailInput.getText().trim();
                    emailInput.updateError("*Enter Email address");

                    if(username.length()>0 && email.length()>0){

                        // The email must pass AppUtils.isEmail. Otherwise the dialog stays open
                        // with an error and no update is sent.
                        if(AppUtils.isEmail(email)){

                            cancelPopup();

                            // Name and email are sent with the stored birth date, marital status
                            // and anniversary, so those stay as they are.
                            BuyerProfile updatedProfile = new BuyerProfile(username, null, email, null, buyerDetails.getDOB(), buyerDetails.getMatrialStatus(), buyerDetails.getAnniversary());
                            updateProfile(updatedProfile, amount);

                        }else{
                            emailInput.showError("* Enter valid email address.");
                        }
                    }
                }
            });

            showPopup(view);
        }else{
            openRazorpayCheckout(amount);
        }
    }

    /**
     * Shows a progress message and sends the profile. ProfileUpdateListener keeps the profile and
     * amount so it can continue to checkout on success, or repeat this call from its retry action.
     */
    public void updateProfile(final BuyerProfile profile, final double amount){
        showMessage("Updating profile...");
        getApiService().getProfileApi().updateProfile(profile, new ProfileUpdateListener(this, profile, amount));
    }


    /**
     * The order is built from the session's name, mobile and email, not from buyerDetails.
     * ProfileUpdateListener therefore saves the edited details through sessionManager before it
     * calls this method.
     */
    public void openRazorpayCheckout(double amount) {

        getRazorpayPayment().payOutstandingOrder(new PaymentOrder(sessionManager.getName(), sessionManager.getMobile(), sessionManager.getEmail(), amount), new RazorpayPayment.Callback() {
            @Override
            public void onPaymentSuccess(String paymentId, int orderId, double amountPaid, String signatureId, String orderIdInRazorpay) {

                // Both gateways end the same way: the gateway's order id, amount, signature and
                // gateway order id go into a PaymentRecord for processPayment.
                processPayment(new PaymentRecord(orderId, amountPaid, signatureId, orderIdInRazorpay));
            }

            @Override
            public void onPaymentCancel() {
                Log.d("StoreLogs", "Payment Cancelled");
                showSnackbarInContainer("Payment Cancelled");

                // After a cancel the profile is reloaded, so the balance on screen is fetched
                // again.
                loadProfile();

            }

            @Override
            public void onPaymentFailure(String errorDescription, double amountPaid, String paymentId) {
                showSnackbarInContainer("Payment failed");

                // The reload runs only after the buyer confirms the failure dialog.
                showConfirmDialog(false, "Failure!", "Your payment is failed. If the money is debited from your account, it will be refunded.", new ActionCallback() {
                    @Override
                    public void onAction() {
                        loadProfile();
                    }
                });
            }

            @Override
            public void onExternalWalletSelected(String paymentType, double amountPaid) {

                // Paytm is the only external wallet handled. Any other wallet name gets a generic
                // error toast and no payment is made.
                if (paymentType.equalsIgnoreCase("paytm")) {

                    // The Paytm order uses the amount the gateway reports for the wallet, not the
                    // amount asked for. It needs the host to be a BuyerBaseActivity, and its
                    // callbacks match the Razorpay ones.
                    new PaytmPayment((BuyerBaseActivity) getActivity()).payExistingOrder(new PaymentOrder(sessionManager.getName(), sessionManager.getMobile(), sessionManager.getEmail(), amountPaid), new PaytmPayment.Callback() {
                        @Override
                        public void onPaymentSuccess(String paymentId, int orderId, double amountPaid, String signatureId, String orderIdInRazorpay) {
                            processPayment(new PaymentRecord(orderId, amountPaid, signatureId, orderIdInRazorpay));
                        }

                        @Override
                        public void onPaymentFailure(String errorDescription, double amountPaid, String paymentId) {
                            showSnackbarInContainer("Payment failed");

                            showConfirmDialog(false, "Failure!", "Your payment is failed. If the money is debited from your account, it will be refunded.", new ActionCallback() {
                                @Override
                                public void onAction() {
                                    loadProfile();
                                }
                            });
                        }

                        @Override
                        public void onPaymentCancel() {
                            Log.d("StoreLogs", "Payment Cancelled");
                            showSnackbarInContainer("Payment Cancelled");

                            loadProfile();
                        }
                    });

                } else {

                    showToast("Something went wrong, try again!");
                }

            }
        });

    }

    /**
     * Shows the floating button once details have loaded and hides it while buyerDetails is null.
     * The Profile-tab check in setProgressVisible still applies.
     */
    public void updateProgressState() {
        if(buyerDetails != null){
            setProgressVisible(true);
        }
        else {
            setProgressVisible(false);
        }
    }

}
