/*
 * Registers or signs in a buyer by phone number in three server steps, switching from the number
 * entry view to the OTP entry view once a code is sent. sendOtp requests a code and keeps the
 * returned session. verifyOtp trades the SMS id and typed code for a mobile token.
 * verifyMobileNumber uses that token to fetch buyer details and save the login, and fetchAppData
 * then loads app configuration into preferences and finishes with RESULT_OK. Each step's success
 * callback starts the next, and each verification failure re-enables Verify with a message;
 * registering by email instead passes that screen's result straight back to the caller.
 */
package com.belrinia.buyer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.privaza.common.p.AddressRecord;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vTextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.AuthApi;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.PhoneValidation;
import com.belrinia.buyer.api.model.SignInResponse;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.model.AppConfig;

public class RegisterWithMobileActivity extends BuyerBaseActivity implements View.OnClickListener {

    ViewSwitcher viewSwitcher;
    vTextInputLayout phoneInput;
    ProgressBar validatingIndicator;
    TextView validationStatus;
    Button registerButton;
    CheckBox termsCheckBox;
    View showTermsView;

    FrameLayout resendOtpLayout, emailOtpLayout;
    vTextInputLayout otpInput;
    ProgressBar verifyingIndicator;
    TextView verificationStatus;
    Button verifyButton;

    /**
     * Last number read from the input; sendOtp receives the number as a parameter, so this field
     * only records it.
     */
    String phoneNumber;
    /**
     * Set by a successful sendOtp; verifyOtp reads its SMS id, so the OTP check must not run
     * before a code has been sent.
     */
    PhoneValidation otpSession;
    /**
     * Empty until verifyOtp succeeds; once non-empty, Verify skips the OTP check and goes straight
     * to fetching buyer details, so a retry after that step fails does not resend the code already
     * used.
     */
    String mobileToken = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_with_mobile);

        getAnalyticsTracker().sendScreen("Register with Mobile");

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        LinearLayout registerLayout = (LinearLayout) findViewById(R.id.register_layout);

        phoneInput = (vTextInputLayout) findViewById(R.id.phone);
        validatingIndicator = (ProgressBar) findViewById(R.id.validatingIndicator);
        validationStatus = (TextView) findViewById(R.id.validationStatus);
        registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        termsCheckBox = (CheckBox) findViewById(R.id.acceptTnC);
        showTermsView = findViewById(R.id.showTnC);
        showTermsView.setOnClickListener(this);

        // Register follows the terms box; a code request also disables it until that request
        // fails.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                registerButton.setEnabled(isChecked);
            }
        });

        otpInput = (vTextInputLayout) findViewById(R.id.otp);
        verifyingIndicator = (ProgressBar) findViewById(R.id.verifyingIndicator);
        verificationStatus = (TextView) findViewById(R.id.verficationStatus);
        verifyButton = (Button) findViewById(R.id.verify);
        verifyButton.setOnClickListener(this);

        resendOtpLayout = (FrameLayout) findViewById(R.id.not_received_otp);
        resendOtpLayout.setOnClickListener(this);
        emailOtpLayout = (FrameLayout) findViewById(R.id.send_otp_to_email);
        emailOtpLayout.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both inputs' keyboards are hidden because either view may be showing.
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        onBackPressed();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 190 is the request code used when opening email registration; a successful result from
        // it is relayed to this screen's caller unchanged, and any other result backs out of this
        // screen too.
        if(requestCode == 190) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                onBackPressed();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Hiding the keyboard is best effort; any exception is swallowed so the click is still
        // handled.
        try {
            inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        }catch (Exception e){}
        if(v == showTermsView){
            startActivity(new Intent(context, TermsAndConditionsActivity.class));
        }
        else if(v == registerButton){

            validationStatus.setText("");
            phoneInput.updateError("*Enter phone number");

            phoneNumber = phoneInput.getText();

            // Only a number passing AppUtils.isPhoneNumber is sent; Register is disabled and the
            // spinner shown until sendOtp's callback reports back.
            if(AppUtils.isPhoneNumber(phoneNumber)) {
                registerButton.setEnabled(false);
                validatingIndicator.setVisibility(View.VISIBLE);
                sendOtp(phoneNumber);
            }
            else {
                phoneInput.showError("*Enter a valid phone number (10 digits)");
            }
        }
        else if(v == resendOtpLayout) {
            getAnalyticsTracker().sendEvent(true, "Auth", "OTP not received", "");
            // This loading dialog is dismissed at the start of sendOtp's callback, which runs for
            // both outcomes.
            showLoading("Resending OTP, please wait..");
            // The number is re-read from the input rather than reusing the phoneNumber field.
            phoneNumber = phoneInput.getText();
            sendOtp(phoneNumber);
        }
        else if(v == emailOtpLayout){
            startActivityForResult(new Intent(context, RegisterWithEmailActivity.class), 190);
        }
        else if(v == verifyButton){
            verificationStatus.setText("");
            otpInput.updateError("*Enter OTP sent to you");
            String otp = otpInput.getText();
            // An empty OTP does nothing. Otherwise verification resumes from the furthest step
            // reached: an active session goes straight to loading app data, a stored mobile token
            // goes to fetching buyer details, and only otherwise is the typed code checked against
            // the SMS id from sendOtp.
            if(otp.length()>0) {
                if(preferences.isSessionActive()){
                    fetchAppData();
                }
                else{
                    if(mobileToken!=null && mobileToken.length()>0) {
                        verifyMobileNumber();
                    }
                    else {
                        verifyOtp(otpSession.getSmsID(), otp);
                    }
                }
            }
        }
    }



    /**
     * Asks the server to send a code to the number. On success the returned session is kept and
     * the switcher's second child is shown; on failure a message is chosen and Register and its
     * spinner are reset so the user can try again.
     */
    private void sendOtp(String phoneNumber){
        getApiService().getAuthApi().validateNumber(phoneNumber, new AuthApi.ValidateNumberCallback() {
            @Override
            public void onResult(boolean status, int statusCode, PhoneValidation otpSession) {
                dismissLoadingDialog();
                if(status){
                    RegisterWithMobileActivity.this.otpSession = otpSession;
                    verificationStatus.setText("");
                    viewSwitcher.setDisplayedChild(1);
                }
                else{
                    validationStatus.setText("Something went wrong while sending otp , try again!");
                    // A status code of -1 prompts a check for an active network: none gives the
                    // no-connection message, otherwise the could-not-reach-server message replaces
                    // the generic one.
                    if(statusCode == -1){
                        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        boolean isConnected = cm.getActiveNetworkInfo() != null;
                        if(isConnected == false)
                            validationStatus.setText("No Internet connection!");
                        else
                            validationStatus.setText("Not able to connect to Server. \nPlease try again after a while");
                    }

                    registerButton.setEnabled(true);
                    validatingIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Exchanges mobileToken for buyer details. On success it records a sign-up or sign-in event,
     * saves the token and buyer details as the login, links the device's messaging token to the
     * profile, then continues with fetchAppData; on failure it shows a verification error.
     */
    public void verifyMobileNumber(){

        verifyButton.setEnabled(false);
        verifyingIndicator.setVisibility(View.VISIBLE);
        verificationStatus.setText("Verifying number...");

        getApiService().getAuthApi().fetchBuyerDetails(mobileToken, new AuthApi.BuyerDetailsCallback() {
            @Override
            public void onResult(boolean success, int statusCode, String message, SignInResponse response) {
                if (success) {
                    getAnalyticsTracker().sendEvent(true, "Auth", response.isSignUp() ? "Signup":"Signin", response.getBuyerDetails().getMobile());
                    Log.d("BelriniaLogs", "Mobile Verification Completed, For Mobile = " + response.getBuyerDetails().getMobile());

                    preferences.saveLogin(mobileToken, response.getBuyerDetails());

                    // Register Token on server
                    try {
                        // Any exception while linking is ignored so that login still proceeds to
                        // fetchAppData.
                        getApiService().getProfileApi().linkToFcm(FirebaseInstanceId.getInstance().getToken(), null);
                    } catch (Exception e) {
                    }

                    fetchAppData();
                }
                else{
                    showVerificationError(statusCode);
                }
            }
        });

    }



    /**
     * Loads app configuration from the bootstrap call; on success its values are written to
     * preferences on a pool thread and the screen then finishes with RESULT_OK, on failure a
     * verification error is shown and Verify is re-enabled.
     */
    public void fetchAppData(){

        verifyButton.setEnabled(false);
        verifyingIndicator.setVisibility(View.VISIBLE);
        verificationStatus.setText("Verifying number....");

        getApiService().getGeneralApi().bootstrap(new GeneralApi.BootstrapCallback() {
            @Override
            public void onResult(boolean success, int statusCode, String statusMessage, final AppConfig config) {
                if(success) {
                    // Preference writes run on the thread pool executor; onPostExecute runs on the
                    // main thread after doInBackground returns, so addressChanged set there is
                    // visible when the toast is decided.
                    new AsyncTask<Void, Void, Void>(){
                        boolean addressChanged = false;
                        @Override
                        protected Void doInBackground(Void... params) {
                            preferences.setServerTime(AppUtils.formatTimestamp(config.getServerTime()));
                            preferences.setServingAt(config.getServingAt());
                            preferences.setSupportContactNumber(config.getSupportContactNumber());
                            preferences.setDeliveringHoursStartTime(config.getDeliveringHoursStartTime());
                            preferences.setDeliveringHoursEndTime(config.getDeliveringHoursEndTime());
                            preferences.setInstallSources(config.getInstallSources());

                            preferences.setMeatItemWeights(config.getMeatItemWeights());
                            preferences.setMeatItemSets(config.getMeatItemSets());
                            preferences.setMeatItemPieces(config.getMeatItemPieces());

                            preferences.saveBuyerDetails(config.getBuyerDetails());
                            preferences.setNotificationsEnabled(config.getBuyerDetails().getPromotionalAlertsPreference());
                            preferences.setCartCount(config.getCartItemsCount());
                            preferences.setPendingOrders(config.getPendingOrders());

                            // Updating Delivery Address if CART has items
                            if(config.getCartItemsCount() > 0){
                                AddressRecord selectedAddress = preferences.getDeliverLocation();
                                // The change counts only when both the id and the full address
                                // differ, the address compared ignoring case: ids A and B with
                                // texts "Main St" and "main st" give no toast, yet the stored
                                // location is still replaced by the cart's address in every case.
                                if (selectedAddress.getID().equals(config.getCartDeliveryAddress().getID()) == false && selectedAddress.getFullAddress().equalsIgnoreCase(config.getCartDeliveryAddress().getFullAddress()) == false)
                                    addressChanged = true;
                                preferences.setDeliverLocation(config.getCartDeliveryAddress());
                            }
                            // Location history is true only for a non-null, non-empty address
                            // book.
                            preferences.setHasLocationHistory((config.getAddressBookList() != null && config.getAddressBookList().size() > 0));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // Other components are told to refresh session info before the screen
                            // closes.
                            new BroadcastSender(context).refreshSessionInfo();

                            if(addressChanged)
                                showToast("Your delivery location is changed to match your cart items delivery location");

                            // An empty result intent signals success to the caller.
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }
                else{
                    showVerificationError(statusCode);
                }
            }
        });
    }

    /**
     * Checks the typed code against the SMS id. On success the returned token is stored in
     * mobileToken before verifyMobileNumber reads it; on failure Verify and its spinner are reset
     * and the switcher's second child stays shown.
     */
    public void verifyOtp(String smsId, String otp){

        verifyButton.setEnabled(false);
        verifyingIndicator.setVisibility(View.VISIBLE);
        verificationStatus.setText("Verifying number..");

        getApiService().getAuthApi().verifyNumber(smsId, otp, new AuthApi.VerifyNumberCallback() {
            @Override
            public void onResult(boolean success, int statusCode, String mobileToken) {
                if(success){
                    RegisterWithMobileActivity.this.mobileToken = mobileToken;
                    verifyMobileNumber();
                }
                else{
                    verificationStatus.setText("Verification failure, check OTP & try again.");
                    // Same -1 connectivity check as in sendOtp, with its own retry message when a
                    // network is present.
                    if(statusCode == -1){
                        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        boolean isConnected = cm.getActiveNetworkInfo() != null;
                        if(isConnected == false)
                            verificationStatus.setText("No Internet connection!");
                        else
                            verificationStatus.setText("Verification failure. \nPlease try again after a while");
                    }

                    verifyButton.setEnabled(true);
                    verifyingIndicator.setVisibility(View.GONE);
                    viewSwitcher.setDisplayedChild(1);
                }
            }
        });
    }

    /**
     * Shared failure handler for the buyer-details and bootstrap steps: sets a generic message,
     * refines it for status -1 by checking for an active network, and resets Verify so a retry
     * resumes from the step that failed.
     */
    private void showVerificationError(int statusCode){
        verificationStatus.setText("Something went wrong while verifying number, try again.");
        if(statusCode == -1){
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = cm.getActiveNetworkInfo() != null;
            if(isConnected == false)
                verificationStatus.setText("No Internet connection!");
            else
                verificationStatus.setText("Not able to connect to Server. \nPlease try again after a while");
        }

        verifyButton.setEnabled(true);
        verifyingIndicator.setVisibility(View.GONE);
        viewSwitcher.setDisplayedChild(1);
    }



}
