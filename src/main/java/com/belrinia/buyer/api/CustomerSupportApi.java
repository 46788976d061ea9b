/*
 * Hands an order over to customer support and reports the outcome through a StatusCallback. The
 * request carries the order id and an AssignToCsRequest body along with deviceId, appVersion and
 * the current token. On an error that MaintenanceUpgradeHandler does not take, the error body is
 * parsed so the server's "msg" text can reach the caller.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.AssignToCsRequest;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.storage.BuyerPrefs;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class CustomerSupportApi {

    BuyerService apiService;
    String deviceId;
    int appVersion;
    Context context;

    BuyerPrefs sessionHelper;


    //  CONSTRUCTOR
    public CustomerSupportApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter) {
        apiService = restAdapter.create(BuyerService.class);
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        sessionHelper = new BuyerPrefs(context);
    }

    // ASSIGN ORDER TO CUSTOMER SUPPORT
    public void assignToCustomerSupport(String orderID, AssignToCsRequest assignToCsRequest, final StatusCallback listener) {
        // orderID and the request body are sent as given; this method adds only the identifying
        // values and the token read at call time.
        apiService.assignOrderToCustomerSupport(deviceId, appVersion, sessionHelper.getAccessToken(), orderID, assignToCsRequest, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\n" + "CUSTOMER_SUPPORT_API : [ ASSIGN_TO_CS ]" + "  >>  " + "Success");
                // Any 2xx reply counts as success without looking at the ApiResponse body, and the
                // message is always "Success".
                listener.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {
                    // Stays null when the body is missing, unreadable or not JSON, which the
                    // ternary below turns into the plain "Error" message.
                    JSONObject jsonObject=null;

                    try {
                        jsonObject=new JSONObject(new String(((TypedByteArray)error.getResponse().getBody()).getBytes()));
                    }catch (Exception e){}

                   try {
                        Log.d("BelriniaLogs", "\n" + "CUSTOMER_SUPPORT_API : [ ASSIGN_TO_CS ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        // A body without "msg" keeps the HTTP status, with "Error" as the message.
                        listener.onStatus(false, error.getResponse().getStatus(),jsonObject!=null? jsonObject.optString("msg", "Error"):"Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CUSTOMER_SUPPORT_API : [ ASSIGN_TO_CS ]" + "  >>  " + "Error = " + error.getKind());
                        // Reached when no HTTP response exists, since getStatus() then throws; the
                        // result is -1 with "Error".
                        listener.onStatus(false, -1, "Error");
                    }
                }

            }
        });
    }
}
