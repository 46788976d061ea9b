/*
 * Registers or signs in a buyer with an emailed one-time PIN, using a ViewSwitcher whose child 0
 * is the email form and child 1 the PIN form. onClick sends taps to the right step: register
 * validates the email and calls sendOtp, which asks the auth API for a PIN, stores pinId and
 * switches to the PIN form. verify passes pinId and the entered code to verifyOtp, which saves the
 * login and then calls completeLogin. completeLogin fetches app configuration, writes it into
 * preferences on a background thread, broadcasts a session refresh and finishes with RESULT_OK.
 * Failures in verifyOtp or completeLogin both go through showLoginError, and verifyOtp depends on
 * sendOtp having set pinId first.
 */
package com.belrinia.buyer.activities;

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
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.privaza.common.p.AddressRecord;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vTextInputLayout;
import com.privaza.common.adapters.StripedListAdapter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.AuthApi;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.AuthResponse;
import com.belrinia.buyer.api.model.EmailPinResponse;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.model.AppConfig;

public class RegisterWithEmailActivity extends BuyerBaseActivity implements View.OnClickListener {

    vTextInputLayout emailInput;
    AppCompatAutoCompleteTextView emailAutoComplete;
    StripedListAdapter emailAdapter;
    Button registerButton;
    CheckBox acceptTnCCheckBox;
    TextView validationStatusText;
    View showTnCView;
    vTextInputLayout otpInput;
    Button verifyButton;
    TextView verificationStatusText;
    FrameLayout notReceivedOtpLayout;

    ProgressBar validatingIndicator, verifyingIndicator;
    ViewSwitcher viewSwitcher;

    /**
     * email is captured on each register tap and reused by a resend. pinId is set only by a
     * successful sendOtp and read by verifyOtp.
     */
    String email, pinId;
    /**
     * Set by a resend tap so that sendOtp's failure path also shows a toast and dismisses the
     * loading dialog opened for the resend. No shown code sets it back to false.
     */
    boolean resendingOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_with_email);
        getAnalyticsTracker().sendScreen("Register with Email");

        viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);

        LinearLayout registerLayout = (LinearLayout)findViewById(R.id.register_layout);
        emailInput = (vTextInputLayout)findViewById(R.id.email);

        emailAutoComplete = (AppCompatAutoCompleteTextView)findViewById(R.id.emailAutoCompleteTextview);
        // A threshold of 1 offers suggestions after the first typed character, drawn from the
        // account emails found on the device.
        emailAutoComplete.setThreshold(1);
        emailAdapter = new StripedListAdapter(context, AppUtils.getAccountEmails(context));
        emailAutoComplete.setAdapter(emailAdapter);

        validatingIndicator = (ProgressBar)findViewById(R.id.validatingIndicator);
        validationStatusText = (TextView)findViewById(R.id.validationStatus);

        registerButton = (Button)findViewById(R.id.register);
        registerButton.setOnClickListener(this);
        acceptTnCCheckBox = (CheckBox)findViewById(R.id.acceptTnC);
        showTnCView = findViewById(R.id.showTnC);
        showTnCView.setOnClickListener(this);

        // Ties the register button to the terms checkbox. sendOtp disables the button while a
        // request runs and its failure path enables it again.
        acceptTnCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                registerButton.setEnabled(isChecked);
            }
        });


        otpInput = (vTextInputLayout)findViewById(R.id.otp);
        verifyingIndicator = (ProgressBar)findViewById(R.id.verifyingIndicator);
        verificationStatusText = (TextView)findViewById(R.id.verficationStatus);

        verifyButton = (Button)findViewById(R.id.verify);
        verifyButton.setOnClickListener(this);

        notReceivedOtpLayout = (FrameLayout)findViewById(R.id.not_received_otp);
        notReceivedOtpLayout.setOnClickListener(this);
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every tap, and any exception from hiding it is ignored so
        // that the tap is still handled.
        try{
            inputMethodManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        }catch(Exception e){}

        if(view == showTnCView){
            startActivity(new Intent(context, TermsAndConditionsActivity.class));
        }
        else if(view == registerButton) {
            validationStatusText.setText("");
            emailInput.updateError("*Enter Email number");
            email = emailInput.getText();
            // An invalid address shows an error and sends nothing.
            if (AppUtils.isEmail(email)) {
                sendOtp();
            }
            else {
                emailInput.showError("*Enter a valid email address");
            }
        }
        else if(view == verifyButton){
            verificationStatusText.setText("");

            otpInput.updateError("*Enter OTP sent to you");
            String verificationCode = otpInput.getText();
            // An empty code is ignored. With a session already active, verification is skipped and
            // only completeLogin runs; for example, if verifyOtp saved the login but the bootstrap
            // then failed, the next verify tap only retries the bootstrap.
            if(verificationCode.length() > 0){
                if(preferences.isSessionActive()) {
                    completeLogin();
                }
                else{
                    verifyOtp(verificationCode);
                }
            }
        }
        else if(view == notReceivedOtpLayout){
            // Resends to the email captured on the last register tap, and opens a loading dialog
            // that sendOtp's callback dismisses.
            showLoading("Resending OTP, wait..");
            resendingOtp = true;
            sendOtp();
        }
    }




    public void sendOtp(){
        // On success the button stays disabled and the indicator visible, because the view
        // switches to the PIN form. Only the failure path restores them.
        registerButton.setEnabled(false);
        validatingIndicator.setVisibility(View.VISIBLE);

            getApiService().getAuthApi().validateEmail(email, new AuthApi.ValidateEmailCallback() {
                @Override
                public void onResult(boolean status, int statusCode, String message, EmailPinResponse pinResponse) {
                    if(status){
                        dismissLoadingDialog();
                        Toast.makeText(context, "Enter the OTP sent to your email " + email, Toast.LENGTH_LONG).show();
                        // Each successful send, including a resend, overwrites pinId, so verifyOtp
                        // always uses the latest one.
                        pinId = pinResponse.getPinID();
                        viewSwitcher.setDisplayedChild(1);
                    }
                    else{
                        if (resendingOtp) {
                            Toast.makeText(context, "Something went wrong while sending otp , try again!", Toast.LENGTH_LONG).show();
                            dismissLoadingDialog();
                        }
                        validationStatusText.setText("Something went wrong while sending otp , try again!");
                        // Status code -1 means no server response, split into no network versus server
                        // unreachable. Status code 500 gets specific text only for known message codes.
                        // Any other status code keeps the generic text set above.
                        if (statusCode == -1) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (connectivityManager.getActiveNetworkInfo() == null) {
                                validationStatusText.setText("No Internet connection!");
                            } else {
                                validationStatusText.setText("Not able to connect to Server. \nPlease try again after a while");
                            }
                        } else if (statusCode == 500) {
                            // The message is compared without regard to case. Other 500 messages
                            // keep the generic text.
                            if (message.equalsIgnoreCase("problem_pin_email")) {
                                validationStatusText.setText("There was a problem sending PIN to your email address. Please try again");
                            }
                        }
                        registerButton.setEnabled(true);
                        validatingIndicator.setVisibility(View.GONE);
                    }
                }
            });
    }




    /**
     * Disables verify and shows its indicator until the callback runs. Success saves the login and
     * moves on to completeLogin, and failure is passed to showLoginError with the server's status
     * code and message.
     */
    public void verifyOtp(String verificationCode){
        verifyButton.setEnabled(false);
        verifyingIndicator.setVisibility(View.VISIBLE);

        getApiService().getAuthApi().verifyEmail(pinId, verificationCode, new AuthApi.VerifyEmailCallback() {
            @Override
            public void onResult(boolean status, int statusCode, String message, AuthResponse authResponse) {
                if(status){
                    getAnalyticsTracker().sendEvent(true, "Auth", authResponse.isSignUp()?"Signup":"Signin", authResponse.getBuyerDetails().getEmail());

                    Log.d("ButcheroLogs", "Email Verification Completed, For Email = "+authResponse.getBuyerDetails().getEmail());

                    // Saved before completeLogin so that a failed bootstrap still leaves an active
                    // session, which the verify tap's session check depends on.
                    preferences.saveLogin(authResponse.getToken(), authResponse.getBuyerDetails());
                    try {
                        // Any exception while linking the push token is ignored, so login goes on
                        // even if the link fails.
                        getApiService().getProfileApi().linkToFcm(FirebaseInstanceId.getInstance().getToken(), null);
                    } catch (Exception e) {}
                    completeLogin();
                }
                else{
                    showLoginError(statusCode, message);
                }
            }
        });
    }

    public void completeLogin(){
        // Bootstrap failure passes an empty message, so showLoginError keeps its generic text for
        // status 500.
        getApiService().getGeneralApi().bootstrap(new GeneralApi.BootstrapCallback() {
            @Override
            public void onResult(boolean status,final int statusCode, final String message, final AppConfig appConfig) {
                if(status){
                    // Preference writes run on the thread-pool executor so they stay off the main
                    // thread. The broadcast, the toast and finish run in onPostExecute on the main
                    // thread, after every write is done.
                    new AsyncTask<Void, Void, Void>() {
                        // Written only in doInBackground and read only in onPostExecute, which
                        // runs after it.
                        boolean addressChangedWithCart;
                        @Override
                        protected Void doInBackground(Void... params) {
                            preferences.setServerTime(AppUtils.formatTimestamp(appConfig.getServerTime()));
                            preferences.setServingAt(appConfig.getServingAt());
                            preferences.setSupportContactNumber(appConfig.getSupportContactNumber());
                            preferences.setDeliveringHoursStartTime(appConfig.getDeliveringHoursStartTime());
                            preferences.setDeliveringHoursEndTime(appConfig.getDeliveringHoursEndTime());
                            preferences.setInstallSources(appConfig.getInstallSources());
                            preferences.setMeatItemWeights(appConfig.getMeatItemWeights());
                            preferences.setMeatItemSets(appConfig.getMeatItemSets());
                            preferences.setMeatItemPieces(appConfig.getMeatItemPieces());

                            preferences.saveBuyerDetails(appConfig.getBuyerDetails());
                            preferences.setNotificationsEnabled(appConfig.getBuyerDetails().getPromotionalAlertsPreference());

                            preferences.setCartCount(appConfig.getCartItemsCount());
                            preferences.setPendingOrders(appConfig.getPendingOrders());

                            // When the cart has items, the delivery location is always replaced by
                            // the cart's address. The toast flag is set only when both the ID and
                            // the full address differ. For example, IDs "a1" and "b2" with the
                            // same address apart from case give no toast, but the location is
                            // still replaced.
                            if (appConfig.getCartItemsCount() > 0) {
                                AddressRecord currentAddress = preferences.getDeliverLocation();
                                if(!currentAddress.getID().equals(appConfig.getCartDeliveryAddress().getID())) {
                                    if (!currentAddress.getFullAddress().equalsIgnoreCase(appConfig.getCartDeliveryAddress().getFullAddress()))
                                        addressChangedWithCart = true;
                                }

                                preferences.setDeliverLocation(appConfig.getCartDeliveryAddress());
                            }

                            // True only when the address book is non-null and has at least one
                            // entry.
                            preferences.setHasLocationHistory(appConfig.getAddressBookList() != null && appConfig.getAddressBookList().size() > 0);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            BroadcastSender broadcastSender = new BroadcastSender(context);
                            // Tells other parts of the app to refresh their session info now that
                            // login and configuration are saved.
                            broadcastSender.refreshSessionInfo();

                            if(addressChangedWithCart){
                                showToast("Your delivery location is changed to match your cart items delivery location");
                            }

                            Intent emailIntent = new Intent();
                            // RESULT_OK with an empty intent tells the caller that login finished,
                            // and the activity then closes.
                            setResult(RESULT_OK, emailIntent);
                            finish();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    // An empty message means a status code 500 here falls back to the generic text.
                    showLoginError(statusCode, "");
                }
            }
        });
    }

    /**
     * The generic text is set first and replaced only for status -1, where the device's network
     * state decides which message is shown, and for the known 500 codes. "session_create_error"
     * keeps the same wording as the generic text.
     */
    private void showLoginError(int statusCode, String message){
        verificationStatusText.setText("We couldn't log you in. Please try again later.");

        if(statusCode == -1){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager.getActiveNetworkInfo() == null){
                verificationStatusText.setText("No Internet connection!");
            }
            else{
                verificationStatusText.setText("Not able to connect to Server. \nPlease try again after a while");
            }
        }
        else if(statusCode == 500){
            if(message.equalsIgnoreCase("incorrect_pin")){
                verificationStatusText.setText("The PIN you entered is wrong. Please try again!");
            }
            else if(message.equalsIgnoreCase("buyer_not_found")){
                verificationStatusText.setText("We could not find your account details. Please contact our customer support if you continue facing this problem.");
            }
            else if(message.equalsIgnoreCase("session_create_error")){
                verificationStatusText.setText("We couldn't log you in. Please try again later.");
            }
        }

        // Restores the verify controls that verifyOtp disabled. This also covers failures from
        // completeLogin, which has no controls of its own.
        verifyButton.setEnabled(true);
        verifyingIndicator.setVisibility(View.GONE);
        // Makes sure the PIN form is visible, so the status text can be seen on every failure
        // path.
        viewSwitcher.setDisplayedChild(1);
    }

}
