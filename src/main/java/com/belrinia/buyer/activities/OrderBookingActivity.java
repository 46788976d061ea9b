/*
 * Collects the buyer's contact and delivery details for a checkout, validates them, and sends one
 * order request to the order API. onCreate reads the transaction ID, preparation time and a JSON
 * price summary from the launching intent, binds the form, and pre-fills it from stored
 * preferences and the saved delivery location. Tapping the place-order button, or the keyboard
 * action on the instructions field, runs onClick, which builds the request and calls placeOrder
 * only when every check passes. A failed request is either explained in a dialog or handed as JSON
 * to OrderErrorActivity, and leaving with back stores what was typed for the next visit.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.Gson;

import com.privaza.common.adapters.StripedListAdapter;
import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.MessageCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vScrollView;
import com.privaza.common.widgets.vTextInputLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.OrderApi;
import com.belrinia.buyer.api.model.CheckoutRequest;
import com.belrinia.buyer.helpers.OrderSuccessLauncher;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.PriceSummary;

import java.util.List;

public class OrderBookingActivity extends BuyerBaseActivity implements View.OnClickListener{

    vScrollView scrollView;
    vTextInputLayout nameLayout, mobileLayout, alternateMobileLayout, emailLayout;
    androidx.appcompat.widget.AppCompatAutoCompleteTextView emailAutoCompleteView;
    StripedListAdapter emailAdapter;
    vTextInputLayout premiseLayout, sublocalityLayout, landmarkLayout, addressLayout, instructionsLayout;
    CheckBox deliverEarlyCheckBox, billNotRequiredCheckBox;
    Button placeOrderButton;

    /**
     * Built by onClick only after validation passes; placeOrder sends it and the failure path
     * serializes it, so it must be set before placeOrder runs.
     */
    CheckoutRequest orderRequest;
    /**
     * Loaded from preferences in onCreate; onClick and onBackPressed write the edited premise,
     * landmark and sublocality back into it, and onBackPressed stores it again.
     */
    AddressRecord deliveryAddress;

    String transactionID;
    PriceSummary cartTotalDetails;
    /**
     * Read from the intent with a default of 0 and passed unchanged into the checkout request.
     */
    double maxCartPreTime;


    /**
     * Saves typed values so the next visit starts pre-filled. Name and email are kept when
     * non-empty, and the two phone numbers only when they also pass AppUtils.isPhoneNumber.
     * Premise, landmark and sublocality are copied into deliveryAddress, which is stored even when
     * none of them changed, and an empty field leaves the stored value as it was.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(nameLayout.getText().length() > 0)
            preferences.setName(nameLayout.getText());
        if(emailLayout.getText().length() > 0)
            preferences.setEmail(emailLayout.getText());
        if(mobileLayout.getText().length() > 0 && AppUtils.isPhoneNumber(mobileLayout.getText()))
            preferences.setMobile(mobileLayout.getText());
        if(alternateMobileLayout.getText().length() > 0 && AppUtils.isPhoneNumber(alternateMobileLayout.getText()))
            preferences.setAlternateMobile(alternateMobileLayout.getText());
        if(premiseLayout.getText().length() > 0)
            deliveryAddress.setPremise(premiseLayout.getText());
        if(landmarkLayout.getText().length() > 0)
            deliveryAddress.setLandmark(landmarkLayout.getText());
        if(sublocalityLayout.getText().length() > 0)
            deliveryAddress.setSublocalityLevel2(sublocalityLayout.getText());
        preferences.setDeliverLocation(deliveryAddress);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_booking);

        getAnalyticsTracker().sendScreen("Order Booking");

        initViews();

        transactionID = getIntent().getStringExtra("transaction_id");
        // A missing "maxCartPreTime" extra gives 0; the price summary is parsed from JSON with
        // Gson, and its coupon code and total feed the request later.
        maxCartPreTime = getIntent().getDoubleExtra("maxCartPreTime", 0);
        cartTotalDetails = new Gson().fromJson(getIntent().getStringExtra("cartTotalDetails"), PriceSummary.class);


        scrollView = (vScrollView) findViewById(R.id.scrollView);
        nameLayout = (vTextInputLayout) findViewById(R.id.name);
        mobileLayout = (vTextInputLayout) findViewById(R.id.mobile);
        alternateMobileLayout = (vTextInputLayout) findViewById(R.id.alternate_mobile);
        emailLayout = (vTextInputLayout) findViewById(R.id.email);

        emailAutoCompleteView = (androidx.appcompat.widget.AppCompatAutoCompleteTextView) findViewById(R.id.emailAutoCompleteTextview);
        // A threshold of 1 shows suggestions after the first typed character, drawn from the
        // account emails returned by AppUtils.getAccountEmails.
        emailAutoCompleteView.setThreshold(1);
        emailAdapter = new StripedListAdapter(context, AppUtils.getAccountEmails(context));
        emailAutoCompleteView.setAdapter(emailAdapter);

        premiseLayout = (vTextInputLayout) findViewById(R.id.premise);
        sublocalityLayout = (vTextInputLayout) findViewById(R.id.sublocality);
        landmarkLayout = (vTextInputLayout) findViewById(R.id.landmark);
        addressLayout = (vTextInputLayout) findViewById(R.id.address);
        instructionsLayout = (vTextInputLayout) findViewById(R.id.instructions);
        // The keyboard action on this field submits the form by simulating a tap on the
        // place-order button, so it goes through the same validation in onClick.
        instructionsLayout.setSoftKeyBoardListener(new MessageCallback() {
            @Override
            public void onMessage(String message) {
                placeOrderButton.performClick();
            }
        });
        deliverEarlyCheckBox = (CheckBox) findViewById(R.id.deliverEarlyIfPossible);
        billNotRequiredCheckBox = (CheckBox) findViewById(R.id.billNotRequired);

        placeOrderButton = (Button) findViewById(R.id.placeOrder);
        placeOrderButton.setOnClickListener(this);


        deliveryAddress = preferences.getDeliverLocation();

        mobileLayout.setText( AppUtils.normalizePhone(preferences.getMobile()));
        // The alternate number is shown only when it differs from the main one, ignoring case, so
        // the same number is not filled in twice.
        if(!preferences.getAlternateMobile().equalsIgnoreCase(preferences.getMobile()))
            alternateMobileLayout.setText(AppUtils.normalizePhone(preferences.getAlternateMobile()));
        emailLayout.setText(preferences.getEmail());
        nameLayout.setText(preferences.getName());
        // The locks below apply only when the app_type string resource equals "internal", ignoring
        // case.
        if(getResources().getString(R.string.app_type).equalsIgnoreCase("internal")) {
            // Lock the mobile number when it is already valid
            if (mobileLayout.getText().toString().length() > 0 && AppUtils.isPhoneNumber(mobileLayout.getText().toString()))
                mobileLayout.getEditText().setFocusable(false);
            // Lock the email when it is already valid
            if (emailLayout.getText().toString().length() > 0 && AppUtils.isEmail(emailLayout.getText().toString()))
                emailLayout.getEditText().setFocusable(false);
        }

        premiseLayout.setText( deliveryAddress.getPremise() );
        sublocalityLayout.setText( deliveryAddress.getSublocalityLevel_2() );
        landmarkLayout.setText( deliveryAddress.getLandmark() );
        // With no saved landmark, the route fills the landmark field instead.
        if(deliveryAddress.getLandmark() == null || deliveryAddress.getLandmark().length() == 0)
            landmarkLayout.setText( deliveryAddress.getRoute() );
        // The address field shows sublocality level 1, locality, state, country and postal code in
        // that order, combined by AppUtils.join.
        addressLayout.setText( AppUtils.join( new String[]{
                deliveryAddress.getSublocalityLevel_1(), deliveryAddress.getLocality(), deliveryAddress.getState(), deliveryAddress.getCountry(), deliveryAddress.getPostalCode()} ) );
    }

    /**
     * Any toolbar item hides the keyboard and goes back, so the form is saved through
     * onBackPressed; returning true marks the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideKeyboard();

        onBackPressed();
        return true;
    }

    //************************************** OTHER METHODS **********************************************

    public void hideKeyboard(){
        // Hides the soft keyboard against the window token of each listed form field in turn.
        inputMethodManager.hideSoftInputFromWindow(nameLayout.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(emailLayout.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(premiseLayout.getWindowToken(), 0);

        inputMethodManager.hideSoftInputFromWindow(sublocalityLayout.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(landmarkLayout.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(addressLayout.getWindowToken(), 0);

        inputMethodManager.hideSoftInputFromWindow(mobileLayout.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {

        // Only the place-order button is handled here; any other view is ignored.
        if(view == placeOrderButton){
            hideKeyboard();

            String name = nameLayout.getText().trim();
            nameLayout.updateError("* Enter Name");
            String email = emailLayout.getText().trim();
            emailLayout.updateError("* Enter Email");
            String mobile = mobileLayout.getText().trim();
            mobileLayout.updateError("* Enter Phone number");
            String alternateMobile = alternateMobileLayout.getText().trim();
            // An alternate number equal to the main one, ignoring case, becomes an empty string,
            // which skips the alternate-number format check below and is sent empty.
            if(mobile.equalsIgnoreCase(alternateMobile)) alternateMobile = "";
            alternateMobileLayout.clearError();

            String premise = premiseLayout.getText().trim();
            premiseLayout.updateError("* Enter Flat No/Appartment name");
            String sublocality = sublocalityLayout.getText().trim();
            sublocalityLayout.updateError("* Enter Locality/Colony name");
            String address = addressLayout.getText().trim();
            addressLayout.updateError("* Enter Address");
            String landmark = landmarkLayout.getText().trim();
            landmarkLayout.updateError("* Enter Landmark");

            String instructions = instructionsLayout.getText().trim();

            // Each field here that is empty triggers a scroll, so with several empty fields the
            // view ends on the last of them in this order; e.g. with premise and name both empty
            // it ends on name.
            vTextInputLayout[] viewsArray = {addressLayout, landmarkLayout, sublocalityLayout, premiseLayout, mobileLayout, emailLayout, nameLayout };
            for(int i=0; i<viewsArray.length; i++) {
                if(viewsArray[i].getText().length() == 0)
                    scrollView.scrollToView(viewsArray[i]);
            }


            // Checks run in a fixed order and stop at the first failure: all required fields
            // non-empty after trimming, then the main phone, then the optional alternate phone,
            // then the email, then a digit in the premise. Each format failure shows an error on
            // that field and scrolls to it.
            if(name.length() > 0 && email.length() > 0 && premise.length() > 0 && sublocality.length() > 0 && landmark.length() > 0 && address.length() > 0 && mobile.length() > 0) {
                if(AppUtils.isPhoneNumber(mobile)) {
                    if(alternateMobile == null || alternateMobile.length() == 0 || AppUtils.isPhoneNumber(alternateMobile) ) {
                        if(AppUtils.isEmail(email)) {
                            // The pattern needs at least one digit anywhere in the premise, e.g.
                            // "Flat 4B" passes and "Rose Villa" fails.
                            if ( premise.matches(".*\\d+.*") ) {
                                // Validated values go back into deliveryAddress before the request
                                // is built, so a later back press keeps them.
                                deliveryAddress.setPremise(premise);
                                deliveryAddress.setLandmark(landmark);
                                deliveryAddress.setSublocalityLevel2(sublocality);

                                // The request takes the trimmed form values, the coupon code from
                                // the price summary, an empty string in the slot after it, the
                                // preparation time, the address parts, both checkbox states and
                                // the USE_WALLET_BALANCE extra, which is false when absent.
                                orderRequest = new CheckoutRequest(deliveryAddress.getID(), name, mobile, alternateMobile, email, instructions,
                                        cartTotalDetails.getCouponCode(), "", maxCartPreTime, deliveryAddress.getLatLng(),
                                        premise, sublocality, deliveryAddress.getSublocalityLevel_1(), deliveryAddress.getLocality(), landmark, address, deliveryAddress.getState(), deliveryAddress.getCountry(), deliveryAddress.getPostalCode(),
                                        deliverEarlyCheckBox.isChecked(), billNotRequiredCheckBox.isChecked(), getIntent().getBooleanExtra("USE_WALLET_BALANCE", false));

                                orderRequest.setTotal(cartTotalDetails.getTotal());
                                orderRequest.setTransactionID(transactionID);
                                // Internal builds also record the creating employee's ID from
                                // preferences.
                                if (getResources().getString(R.string.app_type).equalsIgnoreCase("internal"))
                                    orderRequest.setCreatedByEmployeeID(preferences.getInternalEmployeeId());

                                // Every order placed from this screen is sent with payment type 1
                                // and an empty payment ID.
                                orderRequest.setPaymentType(1);
                                orderRequest.setPaymentID("");

                                placeOrder();
                            } else {
                                premiseLayout.showError("*Enter flat no/house no");
                                scrollView.scrollToView(premiseLayout);
                            }
                        } else {
                            emailLayout.showError("*Enter a valid email address");
                            scrollView.scrollToView(emailLayout);
                        }
                    } else {
                        alternateMobileLayout.showError("*Enter a valid mobile number (10 digits)");
                        scrollView.scrollToView(alternateMobileLayout);
                    }
                } else {
                    mobileLayout.showError("*Enter a valid mobile number (10 digits)");
                    scrollView.scrollToView(mobileLayout);
                }
            } else {
                // Reached when any required field is empty after trimming; only this toast is
                // shown, with no field-specific error.
                showToast("* Enter all necessary fields");

            }
        }
    }

    /**
     * Sends orderRequest, which onClick must have built, behind a loading dialog. On success the
     * returned orders go to OrderSuccessLauncher and the dialog is not dismissed here. On failure
     * the dialog is dismissed and the HTTP code goes to handleHttpError before the branch below.
     */
    public void placeOrder(){

        showLoading("Placing your order...");

        getApiService().getOrderApi().placeOrder(orderRequest, new OrderApi.PlaceOrderCallback() {
            @Override
            public void onResult(boolean status, int code, final String message, final String errorCode, final List<Order> ordersPlaced) {

                if(status){
                    OrderSuccessLauncher.showOrderSuccess(activity, ordersPlaced);
                }
                else {
                    dismissLoadingDialog();
                    handleHttpError(code);

                    // A failure without an error code opens OrderErrorActivity. A failure with
                    // one shows the server message, after converting it from HTML.
                    if(errorCode != null && errorCode.trim().length() > 0) {

                        showInfoDialog(false, "Failure", AppUtils.htmlToText(message), new ActionCallback() {
                            @Override
                            public void onAction() {
                                // Error codes containing "stock" or "cart" in any case lead to a
                                // reloaded cart. The flags reuse an existing cart screen and close
                                // the screens above it, and this screen finishes; for any other
                                // code the action does nothing further.
                                if(errorCode.toLowerCase().contains("stock") || errorCode.toLowerCase().contains("cart")){
                                    Intent cartIntent = new Intent(context, CartActivity.class);
                                    cartIntent.putExtra("RELOAD_DATA", true);
                                    cartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(cartIntent);
                                    finish();
                                }
                            }
                        });
                    }
                    else {
                        // The whole request goes along as JSON so the error screen can resend it
                        // unchanged.
                        startActivity(new Intent(context, OrderErrorActivity.class).putExtra("request_object_place_order", new Gson().toJson(orderRequest)));
                    }
                }
            }
        });
    }

}
