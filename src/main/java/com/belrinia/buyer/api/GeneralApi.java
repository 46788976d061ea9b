/*
 * Wraps the general buyer endpoints of a Retrofit BuyerService: location availability, alert
 * banners, bootstrap config, memberships, referral offer, delivery slots and availability
 * sign-ups. Each method turns the asynchronous reply into a call on a small result interface.
 * Every request sends the device id and app version fixed at construction, plus the access token
 * read from BuyerPrefs at call time. Failures go first to a fresh MaintenanceUpgradeHandler, and
 * the caller's callback runs only when that handler returns false, carrying the HTTP status or -1
 * when the error has no response.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.p.ApiResponse;
import com.google.android.gms.maps.model.LatLng;
import com.belrinia.buyer.api.model.AddressDetails;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.api.model.SlotsRequest;
import com.belrinia.buyer.api.model.AvailabilityRequest;
import com.belrinia.buyer.api.model.MeatItemAvailabilityRequest;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.callbacks.MembershipListCallback;
import com.belrinia.buyer.callbacks.BannerListCallback;
import com.belrinia.buyer.model.AppConfig;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.MembershipTier;
import com.belrinia.buyer.model.ReferralOffer;
import com.belrinia.buyer.model.TimeSlot;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class GeneralApi {

    /**
     * Retrofit proxy built once in the constructor; every request in this class goes through it.
     */
    BuyerService service;

    /**
     * Read on each call for the access token, so a token saved after construction is used by later
     * requests.
     */
    BuyerPrefs session;
    /**
     * Sent with appVersion as the first two arguments of every service call; both stay fixed after
     * construction.
     */
    String deviceId;
    int appVersion;

    /**
     * Handed to BuyerPrefs and to each MaintenanceUpgradeHandler created on a failure.
     */
    Context context;


    /**
     * Builds the service proxy and preferences store up front; no request is sent here.
     */
    public GeneralApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter){
        this.context = context;

        this.deviceId = deviceId;
        this.appVersion = appVersion;
        service = restAdapter.create(BuyerService.class);
        session = new BuyerPrefs(context);
    }


    /**
     * Sends the location id with the new coordinates. Callback codes are 200 with a
     * response, 500 when the body is null, the HTTP status on an error response, and -1 when the
     * error carries no response.
     */
    public void changeLocation(final String locationId, final LatLng location, final LocationCallback callback){

        // The AvailabilityRequest pairs the location id with the coordinates; apart from extra
        // logging, the reply is handled as in checkAvailabilityAtLocation, and only the endpoint
        // differs.
        service.changeLocation(this.deviceId, this.appVersion, session.getAccessToken(), new AvailabilityRequest(locationId, location), new Callback<AvailabilityResponse>() {
            @Override
            public void success(AvailabilityResponse availabilityResponse, Response response) {
                // A null body on a successful reply is reported as 500, so a true status always
                // comes with a non-null response.
                if(availabilityResponse != null) {
                    Log.e("deviceID",""+deviceId);
                    Log.e("appVersion",""+appVersion);
                    Log.d("AppLogs", "\nGENERAL_API : [ CHANGE_LOCATION ]  >>  Success" + " , isAvail = " + availabilityResponse.isAvailable() + " at Loc = " + String.valueOf(location));
                    callback.onResult(true, 200,"Success", availabilityResponse);
                }
                else {
                    Log.d("AppLogs", "\nGENERAL_API : [ CHANGE_LOCATION ]  >>  Failure");
                    callback.onResult(false, 500, "Failure",null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A new handler is made for each failure; when handleApiError returns true the
                // error counts as consumed and the callback is never called, so a caller waiting
                // on it gets no reply.
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        // For errors with no response, such as network failures, getResponse() is
                        // null; the exception this raises drops to the catch below, which reports
                        // -1.
                        Log.d("AppLogs", "\nGENERAL_API : [ CHANGE_LOCATION ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    }
                    catch (Exception e){
                        Log.d("AppLogs", "\nGENERAL_API : [ CHANGE_LOCATION ]  >>  Error = "+ error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }

    /**
     * Sends the same request body as changeLocation to a different endpoint and uses the same code
     * scheme: 200, 500 for a null body, the HTTP status, or -1.
     */
    public void checkAvailabilityAtLocation(final String locationId, final LatLng location, final LocationCallback callback){
        service.checkAvailability(this.deviceId, this.appVersion, session.getAccessToken(), new AvailabilityRequest(locationId, location), new Callback<AvailabilityResponse>() {
            @Override
            public void success(AvailabilityResponse availabilityResponse, Response response) {
                if(availabilityResponse != null) {
                    Log.d("AppLogs", "\nGENERAL_API : [ CHECK_AVAILABILITY_AT_LOCATION ]  >>  Success" + " , isAvail = " + availabilityResponse.isAvailable() + " at Loc = " + String.valueOf(location));
                    callback.onResult(true, 200,"Success", availabilityResponse);
                }
                else {
                    Log.d("AppLogs", "\nGENERAL_API : [ CHECK_AVAILABILITY_AT_LOCATION ]  >>  Failure");
                    callback.onResult(false, 500, "Failure",null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        Log.d("AppLogs", "\nGENERAL_API : [ CHECK_AVAILABILITY_AT_LOCATION ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    }
                    catch (Exception e){
                        Log.d("AppLogs", "\nGENERAL_API : [ CHECK_AVAILABILITY_AT_LOCATION ]  >>  Error = "+ error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }

    /**
     * Shared by both location calls; availabilityResponse is non-null only when status is true.
     */
    public interface LocationCallback{
        void onResult(boolean status, int statusCode, String message, AvailabilityResponse availabilityResponse);
    }


    public void getAlertMessages(final BannerListCallback callback){
        service.getAlertMessages(this.deviceId, this.appVersion, session.getAccessToken(), new Callback<List<Banner>>() {
            @Override
            public void success(List<Banner> banners, Response response) {
                // Unlike the location calls, the list is passed on unchecked, so status can be
                // true with a null or empty list.
                callback.onResult(true, 200,"Success", banners );
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    }
                    catch (Exception e){
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }


    //_______________ BOOTSTRAP _______________


    public interface BootstrapCallback{
        /**
         * appConfig is non-null exactly when status is true; on failure, message may carry the
         * server's maintenance text instead of "Error".
         */
        void onResult(boolean status, int statusCode, String message, AppConfig appConfig);
    }

    /**
     * Uses the access token currently stored in BuyerPrefs; bootstrapWithAccessToken lets the
     * caller supply a token instead.
     */
    public void bootstrap(BootstrapCallback callback){
        bootstrapWithAccessToken(session.getAccessToken(), callback);
    }

    public void bootstrapWithAccessToken(String accessToken, final BootstrapCallback callback){
        service.getBootstrap(this.deviceId, this.appVersion, accessToken, new Callback<AppConfig>() {
            @Override
            public void success(AppConfig appConfig, Response response) {
                if(appConfig != null){
                    Log.d("AppLogs", "\nGENERAL_API : [ BOOTSTRAP ]  >>  Success");
                    callback.onResult(true, 200, "Succes", appConfig);
                }
                else{
                    Log.d("AppLogs", "\nGENERAL_API : [ BOOTSTRAP ]  >>  Failure");
                    callback.onResult(false, 500, "Failure", null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                // Only this call applies skipMaintenanceCheck before handleApiError, and the error
                // body is then read below for a maintenance flag and message.
                handler.skipMaintenanceCheck();
                if(!handler.handleApiError(error)){

                    try{
                        // Reads the raw error body as JSON, relying on the body being a
                        // TypedByteArray; a missing response, another body type or invalid JSON
                        // throws and ends in the outer catch with -1 and "Error".
                        JSONObject json = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));

                        String errorMessage = "Error";
                        // The inner try lets a body without a boolean maintenance field keep the
                        // real status code with the message "Error". Example: a 503 with
                        // {"maintenance":true,"message":"Back soon"} yields onResult(false, 503,
                        // "Back soon", null); with maintenance false the message stays "Error".
                        try{
                            if(json.getBoolean("maintenance"))
                                errorMessage = json.getString("message");
                        }
                        catch (Exception e){}

                        Log.d("AppLogs", "\nGENERAL_API : [ BOOTSTRAP ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false,  error.getResponse().getStatus(), errorMessage, null);
                    }
                    catch (Exception e){
                        Log.d("AppLogs", "\nGENERAL_API : [ BOOTSTRAP ]  >>  Error = "+error.getKind());
                        callback.onResult(false, -1 , "Error", null);
                    }
                }
            }
        });
    }



    //_______________ memberships ___________

    public void getMemberships(final MembershipListCallback callback){
        service.getMemberships(this.deviceId, this.appVersion, session.getAccessToken(), new Callback<List<MembershipTier>>() {
            @Override
            public void success(List<MembershipTier> memberships, Response response) {
                // The list is passed on as received, with no null check, so a true status does not
                // guarantee a list.
                callback.onResult(true, 200,"Success", memberships );
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    }
                    catch (Exception e){
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }




    //___________________ referral offer ______


    public interface ReferralOfferCallback{
        void onResult(boolean status, int statusCode, String message, ReferralOffer referralOffer);
    }

    public void getReferralOffer(final ReferralOfferCallback callback){
        service.getReferralOffer(this.deviceId, this.appVersion, session.getAccessToken(), new Callback<ReferralOffer>() {
            @Override
            public void success(ReferralOffer referralOffer, Response response) {
                // The offer is passed through unchecked; a null body still reports true with 200.
                callback.onResult(true, 200,"Success",  referralOffer);
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    }
                    catch (Exception e){
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }



    //__________________ SlotsForDates ___________

    public interface SlotsCallback{
        /**
         * date echoes the dateString given to getSlotsForDate on every result, so a caller
         * requesting several dates can match each reply to its request.
         */
        void onResult(boolean status, int statusCode, String message, String date, List<TimeSlot> slots);
    }

    public void getSlotsForDate(final String dateString, SlotsRequest slotsRequest, final SlotsCallback callback){
        // An unparsable string gives null; the else branch then reports -1 at once on the calling
        // thread, and no request is sent.
        Date date = DateUtils.parseDate(dateString);
        if(date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The fields come from the default Calendar: day is 1-based but month is zero-based,
            // so a date in March sends month 2, while year is the full year.
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            // The slotsRequest body is sent unchanged alongside the split date fields.
            service.getSlotsForDate(this.deviceId, this.appVersion, session.getAccessToken(), day, month, year, slotsRequest, new Callback<List<TimeSlot>>() {
                @Override
                public void success(List<TimeSlot> timeSlots, Response response) {
                    // A null list becomes 500, so a true status always carries a list, possibly
                    // empty.
                    if (timeSlots != null) {
                        Log.d("AppLogs", "\nGENERAL_API : GET_SLOTS_FOR_DATE : Success");
                        callback.onResult(true, 200, "Success", dateString, timeSlots);
                    } else {
                        Log.d("AppLogs", "\nGENERAL_API : GET_SLOTS_FOR_DATE : Failure");
                        callback.onResult(false, 500, "Failure", dateString, null);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                    if (!handler.handleApiError(error)) {

                        try {
                            Log.d("AppLogs", "\nGENERAL_API : GET_SLOTS_FOR_DATE : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                            callback.onResult(false, error.getResponse().getStatus(), "Error", dateString, null);
                        } catch (Exception e) {
                            Log.d("AppLogs", "\nGENERAL_API : GET_SLOTS_FOR_DATE : Error = " + error.getKind());
                            callback.onResult(false, -1, "Error", dateString, null);
                        }
                    }
                }
            });
        }
        else{
            Log.d("AppLogs", "\nGENERAL_API : BuyerPushNotificationsRegistration : Error = DATE_FORMAT_EXCEPTION");
            callback.onResult(false, -1, "Error", dateString, null);
        }
    }


    //_______________ Availability ____________________



    public void registerForAvailabilityUpdates(AddressDetails addressDetails, final StatusCallback callback){
        // The reply body is ignored; any successful HTTP reply is reported as 200 success,
        // whatever the JSON contains.
        service.submitAvailabilityRequest(this.deviceId, this.appVersion, session.getAccessToken(), addressDetails, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject, Response response) {
                Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_AVAILABILITY_AT_LOCATION_UPDATES ]  >>  Success");
                callback.onStatus(true, 200,"Success");
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_AVAILABILITY_AT_LOCATION_UPDATES ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    }
                    catch (Exception e){
                        Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_AVAILABILITY_AT_LOCATION_UPDATES ]  >>  Error = "+ error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }


    /**
     * The warehouse meat item id is sent wrapped in a MeatItemAvailabilityRequest.
     */
    public void registerForMeatItemAvailabilityUpdates(String warehouseMeatItemId, final StatusCallback callback){
        service.submitMeatItemAvailabilityRequests(this.deviceId, this.appVersion, session.getAccessToken(), new MeatItemAvailabilityRequest(warehouseMeatItemId), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // The outcome comes from the body's code string, compared case-insensitively, not
                // from the HTTP status, which was already successful to reach this point.
                if(apiResponse.getCode().equalsIgnoreCase("OK")) {
                    Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_MEAT_ITEM_AVAILABILITY_UPDATES ]  >>  Success");
                    callback.onStatus(true, 200,"Success");
                }
                else if(apiResponse.getCode().equalsIgnoreCase("ALREADY_REGISTERED")) {
                    Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_MEAT_ITEM_AVAILABILITY_UPDATES ]  >>  Failure, Msg: Already Registered");
                    // 409 is assigned here to mark an existing registration even though the HTTP
                    // reply succeeded, so callers must check the code and not only the status
                    // flag.
                    callback.onStatus(false, 409,"Already Registered");
                }
                else {
                    Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_MEAT_ITEM_AVAILABILITY_UPDATES ]  >>  Failure, Msg: " + apiResponse.getMessage());
                    // Any other code becomes 500; the server's message is logged but not passed to
                    // the callback.
                    callback.onStatus(false, 500,"Failure");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_MEAT_ITEM_AVAILABILITY_UPDATES ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    }
                    catch (Exception e){
                        Log.d("AppLogs", "\nGENERAL_API : [ REGISTER_FOR_MEAT_ITEM_AVAILABILITY_UPDATES ]  >>  Error = "+ error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }


}
