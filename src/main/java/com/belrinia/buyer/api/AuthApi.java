/*
 * Runs the buyer sign-in and verification calls of BuyerService: logout, fetching buyer details
 * for a token, sending and checking an email pin, and sending and checking a phone code. Each
 * method posts one asynchronous request with the device ID and app version and answers through its
 * own callback interface. Success rules differ per call and are checked against the reply body.
 * Errors go first to MaintenanceUpgradeHandler, and only errors it does not handle reach the
 * callback, with the HTTP status or -1 when none can be read. Most calls send the access token
 * stored in BuyerPrefs, while logout and fetchBuyerDetails take the token as an argument.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.AuthResponse;
import com.belrinia.buyer.api.model.EmailPinResponse;
import com.belrinia.buyer.api.model.PhoneValidation;
import com.belrinia.buyer.api.model.SignInResponse;
import com.belrinia.buyer.api.model.TokenResponse;
import com.belrinia.buyer.api.model.ValidateEmailResponse;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.storage.BuyerPrefs;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthApi {

    Context context;
    BuyerService service;
    /**
     * Source of the stored access token, and of the push-registration flag that logout clears.
     */
    BuyerPrefs prefs;

    String deviceId;
    int appVersion;

    public AuthApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter){
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        service = restAdapter.create(BuyerService.class);
        prefs = new BuyerPrefs(context);
    }


    /**
     * Uses the token passed in rather than the stored one, so the caller chooses which session to
     * end. Any successful reply counts, whatever its body holds.
     */
    public void logout(final String accessToken, final StatusCallback callback){
        service.disconnect(deviceId, appVersion, accessToken, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("FreshcartLogs", "\nCOMMON_API : [ LOGOUT ]  >>  Success");
                // Marks the push registration as not sent, but only once the server has accepted
                // the logout.
                prefs.setGcmRegistrationSent(false);
                callback.onStatus(true, 200, "Success");
            }

            @Override
            public void failure(RetrofitError error) {
                // When the handler takes the error, no callback is made; otherwise a missing HTTP
                // response makes the status read throw, and the catch reports -1.
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{Log.d("FreshcartLogs", "\nCOMMON_API : [ LOGOUT ]  >>  Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    }catch (Exception e){Log.d("FreshcartLogs", "\nCOMMON_API : [ LOGOUT ]  >>  Error = "+error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }


    /**
     * Calls the service's connect endpoint with the given token. The reply counts as success only
     * when it holds buyer details with a non-empty mobile number, and the whole SignInResponse is
     * then passed on.
     */
    public void fetchBuyerDetails(String accessToken, final BuyerDetailsCallback callback){

        service.connect(deviceId, appVersion, accessToken, new Callback<SignInResponse>() {

            @Override
            public void success(SignInResponse response, Response rawResponse) {

                if(response != null && response.getBuyerDetails()!=null && response.getBuyerDetails().getMobile() != null && response.getBuyerDetails().getMobile().length() > 0){
                    Log.d("FreshcartLogs", "\nAuthentication-buyerDetails : Success");
                    callback.onResult(true, 200, "Success", response);
                }
                else{
                    Log.d("FreshcartLogs", "\nAuthentication-buyerDetails : Failure");
                    // A reply missing the mobile number, even with a 2xx status, is reported as
                    // failure 500 with a null response.
                    callback.onResult(false, 500, "Failure", null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nAuthentication-buyerDetails : Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nAuthentication-buyerDetails : Error = "+error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }
    public interface BuyerDetailsCallback {
        void onResult(boolean status, int statusCode, String message, SignInResponse response);
    }






    /**
     * Asks the service's verifyEmail endpoint to send a pin for the address, and passes back the
     * reply that holds the pin ID.
     */
    public void validateEmail(String email, final ValidateEmailCallback callback){

        service.verifyEmail(deviceId, appVersion, prefs.getAccessToken(), email , new Callback<EmailPinResponse>() {

            @Override
            public void success(EmailPinResponse response, Response rawResponse) {

                // A non-empty pin ID means success. Without one, a non-empty code is passed
                // through as the message, else "Failure". These failure paths pass a null
                // response, while error paths pass an empty EmailPinResponse.
                if(response != null && response.getPinID() != null && response.getPinID().length() > 0){
                    Log.d("FreshcartLogs", "\nAUTHENTICATION_API - validateEmail : Success , PINID="+response.getPinID());
                    callback.onResult(true, 200, "OK", response);
                }
                else if(response !=null && response.getCode() != null && response.getCode().length()>0){
                    Log.d("FreshcartLogs", "\nAUTHENTICATION_API - validateEmail : Failure, Message = "+response.getCode());
                    callback.onResult(false, 500, response.getCode(), null);
                }
                else{
                    Log.d("FreshcartLogs", "\nAUTHENTICATION_API - validateEmail : Failure");
                    callback.onResult(false, 500, "Failure", null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nAUTHENTICATION_API - validateEmail : Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", new EmailPinResponse());
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nAUTHENTICATION_API - validateEmail : Error = "+error.getKind());
                        callback.onResult(false, -1, "Error", new EmailPinResponse());
                    }
                }
            }
        });
    }
    public interface ValidateEmailCallback {
        void onResult(boolean status, int statusCode, String message, EmailPinResponse pinResponse);
    }





    /**
     * Requests a code for the number. The reply goes to the callback on both outcomes, so the
     * caller can read the error text or the SMS ID from it.
     */
    public void validateNumber(final String mobileNumber, final ValidateNumberCallback callback){

        service.validateNumber(deviceId, appVersion, prefs.getAccessToken(), mobileNumber, new Callback<PhoneValidation>() {
            @Override
            public void success(PhoneValidation phoneValidationResponse, Response response) {
                // A non-empty error field makes the call a failure with code 500, even though the
                // HTTP exchange itself succeeded.
                if(phoneValidationResponse.getError() != null && phoneValidationResponse.getError().length() > 0){
                    Log.d("FreshcartLogs", "\nAuthentication-validateNumber1 : Success , FailureMsg="+phoneValidationResponse.getError());
                    callback.onResult(false,500, phoneValidationResponse);
                }
                else{
                    Log.d("FreshcartLogs", "\nAuthentication-validateNumber1 : Success , SMSID="+phoneValidationResponse.getSmsID());
                    callback.onResult(true, 200, phoneValidationResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nAuthentication-validateNumber1 : Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        // Error paths pass an empty PhoneValidation rather than null, so the
                        // callback always gets an object here.
                        callback.onResult(false,error.getResponse().getStatus(), new PhoneValidation());
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nAuthentication-validateNumber1 : Error = "+error.getKind());
                        callback.onResult(false,-1, new PhoneValidation());
                    }
                }
            }
        });

    }
    public interface ValidateNumberCallback {
        void onResult(boolean status, int statusCode, PhoneValidation phoneValidationResponse);
    }






    /**
     * Checks the pin through the service's validateEmail endpoint. Success needs both a non-empty
     * token and buyer details. Failures still pass the reply, which is null when none was parsed.
     */
    public void verifyEmail(String email, String pin, final VerifyEmailCallback callback){

        service.validateEmail(deviceId, appVersion, prefs.getAccessToken(), email, pin , new Callback<ValidateEmailResponse>() {
            @Override
            public void success(ValidateEmailResponse response, Response rawResponse) {

                if(response != null && response.getToken() != null && response.getToken().length() > 0 && response.getBuyerDetails() != null){
                    Log.d("FreshcartLogs", "\nAUTHENTICATION_API - verifyEmail : Success");
                    callback.onResult(true, 200, "OK", response);
                }
                else if(response !=null && response.getCode() != null && response.getCode().length()>0){
                    Log.d("FreshcartLogs", "\nAUTHENTICATION_API - verifyEmail : Failure, Message = "+response.getCode());
                    callback.onResult(false, 500, response.getCode(), response);
                }
                else{
                    Log.d("FreshcartLogs", "\nAUTHENTICATION_API - verifyEmail : Failure");
                    callback.onResult(false, 500, "Failure", response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nAUTHENTICATION_API - verifyEmail : Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        // Error paths pass an empty AuthResponse. The reply passed on success goes
                        // through the same AuthResponse parameter, so its type must be an
                        // AuthResponse too.
                        callback.onResult(false, error.getResponse().getStatus(), "Error", new AuthResponse());
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nAUTHENTICATION_API - verifyEmail : Error = "+error.getKind());
                        callback.onResult(false, -1, "Error", new AuthResponse());
                    }
                }
            }
        });
    }
    public interface VerifyEmailCallback {
        void onResult(boolean status, int statusCode, String message, AuthResponse authResponse);
    }





    /**
     * Checks the code for the number; any reply that arrives counts as success, whatever its body
     * holds.
     */
    public void verifyNumber(final String mobileNumber, String otp, final VerifyNumberCallback callback){

        service.verifyNumber(deviceId, appVersion, prefs.getAccessToken(), mobileNumber, otp , new Callback<TokenResponse>() {
            @Override
            public void success(TokenResponse response, Response rawResponse) {

                Log.d("FreshcartLogs", "\nAuthentication-verifyNumber1 : Success");
                // When the reply carries no token, the stored access token is returned instead,
                // e.g. a reply with a null token gives the caller the current session token.
                callback.onResult(true, 200, response.getToken() != null? response.getToken():prefs.getAccessToken());
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nAuthentication-verifyNumber1 : Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nAuthentication-verifyNumber1 : Error = "+error.getKind());
                        callback.onResult(false, -1, null);
                    }
                }
            }
        });
    }
    /**
     * attachedAccessToken is null on every error path, and is never null on success unless the
     * stored token is null as well.
     */
    public interface VerifyNumberCallback {
        void onResult(boolean status, int statusCode, String attachedAccessToken);
    }





}
