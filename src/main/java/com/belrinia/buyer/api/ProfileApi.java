/*
 * Wraps the profile-related BuyerService calls and turns each Retrofit reply into a simple status
 * callback with a success flag and a status code. The constructor builds the service proxy and a
 * BuyerPrefs from the given context, so an instance is ready as soon as it is created. On failure,
 * every method first passes the RetrofitError to MaintenanceUpgradeHandler. The caller is told
 * about the failure only when that handler returns false, and in that case the callback is never
 * invoked. What counts as success varies: getProfile needs a non-null body, updateProfile and
 * updateInstallSource need an "ok" code, and the remaining calls accept any successful reply.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.BuyerProfile;
import com.belrinia.buyer.api.model.InstallSourceRequest;
import com.belrinia.buyer.api.model.ReferenceRequest;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.BuyerSummary;
import com.belrinia.buyer.storage.BuyerPrefs;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Thin wrapper over the profile endpoints of BuyerService. Every request sends deviceId as the "i"
 * query parameter, the app version, and the access token read from BuyerPrefs at call time.
 * Results come back through callbacks on the thread Retrofit delivers them on.
 */
public class ProfileApi {

    /**
     * Kept so that each failure can build a new MaintenanceUpgradeHandler with it.
     */
    Context context;
    String deviceId;
    int appVersion;
    /**
     * Created once in the constructor and shared by all the calls.
     */
    BuyerService service;
    /**
     * Read for the access token on each request, so a token saved after construction is still used
     * by later calls.
     */
    BuyerPrefs session;

    public ProfileApi(Context context, String deviceId, int appVersion, RestAdapter adapter) {
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        // Retrofit generates a proxy from the annotations on BuyerService, and the HTTP client,
        // converter and endpoint come from the adapter passed in.
        this.service = adapter.create(BuyerService.class);

        session = new BuyerPrefs(context);
    }


    /**
     * buyer is non-null only when status is true; every failure path passes null.
     */
    public interface ProfileCallback {
        void onResult(boolean status, int statusCode, BuyerSummary buyer);
    }
    /**
     * Unlike the StatusCallback methods, callback is not null-checked, so it must be non-null.
     */
    public void getProfile(final ProfileCallback callback) {

        service.getProfile(deviceId, appVersion, session.getAccessToken(), new Callback<BuyerSummary>() {
            @Override
            public void success(BuyerSummary buyer, Response response) {
                // A successful HTTP reply with an empty or undeserializable body still counts as a
                // failure, reported as status 500.
                if(buyer != null) {
                    Log.d("BuyerAppLogs", "\nPROFILE_API - ProfileDetails : Success");
                    callback.onResult(true, 200, buyer);
                }
                else {
                    Log.d("BuyerAppLogs", "\nPROFILE_API - ProfileDetails : Failure");
                    callback.onResult(false, 500, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // If the handler consumes the error, for example a maintenance or upgrade reply,
                // the method returns without calling the callback at all.
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false) {
                    // In Retrofit 1, getResponse() is null for network errors, so the status read
                    // throws and the catch reports -1 instead.
                    try {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - ProfileDetails : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    } catch (Exception e) {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - ProfileDetails : Error = " + error.getKind());
                        callback.onResult(false, -1, null);
                    }
                }
            }

        });
    }



    /**
     * callback may be null here; every call to it is guarded.
     */
    public void linkToFcm(String fcmRef, final StatusCallback callback) {


        // The raw string is wrapped in a ReferenceRequest because the endpoint expects it as a
        // JSON body.
        ReferenceRequest request = new ReferenceRequest(fcmRef);
        service.linkToFcm(deviceId, appVersion, session.getAccessToken(), request, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BuyerAppLogs", "\nPROFILE_API - LinkToFCM : Success");
                // Any successful reply counts as success; the ApiResponse body is not inspected.
                if(callback != null) callback.onStatus(true, 200, "Success");
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false) {
                    try {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - LinkToFCM : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        if (callback != null)
                            callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - LinkToFCM : Error = " + error.getKind());
                        if (callback != null) callback.onStatus(false, -1, "Error");
                    }
                }
            }

        });
    }





    /**
     * Same null-tolerant callback handling as linkToFcm, and any successful reply counts as
     * success.
     */
    public void markRatedOnStore(final StatusCallback callback) {

        service.markRatedOnStore(deviceId, appVersion, session.getAccessToken(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BuyerAppLogs", "\nPROFILE_API - MarkRatedOnStore : Success");
                if(callback != null) callback.onStatus(true, 200, "Success");
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false) {
                    try {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - MarkRatedOnStore : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        if (callback != null)
                            callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - MarkRatedOnStore : Error = " + error.getKind());
                        if (callback != null) callback.onStatus(false, -1, "Error");
                    }
                }
            }

        });
    }






    /**
     * Unlike linkToFcm and markRatedOnStore, callback is called without a null check, so it must
     * be non-null.
     */
    public void updateInstallSource(InstallSourceRequest request, final StatusCallback callback) {

        service.updateInstallSource(deviceId, appVersion, session.getAccessToken(), request, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // The comparison ignores case, so "OK" or "Ok" passes; a null body or null code
                // goes to the 500 branch.
                if(apiResponse != null && apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("ok")) {
                    Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateInstallSource : Success");
                    callback.onStatus(true, 200, "Success");
                }
                else {
                    Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateInstallSource : Failure");
                    callback.onStatus(false, 500, "Failure");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false) {
                    try {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateInstallSource : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateInstallSource : Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }

        });
    }



    /**
     * The profile object is sent as the request body unchanged, and the result uses the same "ok"
     * code rule as updateInstallSource.
     */
    public void updateProfile(BuyerProfile newProfile, final StatusCallback callback) {

        service.updateProfile(deviceId, appVersion, session.getAccessToken(), newProfile, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // For example, a body with code "error" yields onStatus(false, 500, "Failure")
                // even though the HTTP call succeeded.
                if(apiResponse != null && apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("ok")) {
                    Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateProfile : Success");
                    callback.onStatus(true, 200, "Success");
                }
                else {
                    Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateProfile : Failure");
                    callback.onStatus(false, 500, "Failure");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false) {
                    try {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateProfile : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BuyerAppLogs", "\nPROFILE_API - UpdateProfile : Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }

        });
    }


    /**
     * This method writes no log lines, and any successful reply is reported as success without
     * reading the body.
     */
    public void updatePromotionalAlerts(boolean isEnabled, final StatusCallback callback) {

        service.updatePromotionalAlerts(deviceId, appVersion, session.getAccessToken(), isEnabled, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                callback.onStatus(true, 200, "Success");
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false) {
                    try {
                        // A handled maintenance or upgrade error skips this branch, so the caller
                        // gets no callback.
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }

        });
    }


}
