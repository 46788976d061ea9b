/*
 * Fetches the buyer's coupons and applies or removes a coupon on the cart, reporting each outcome
 * through a listener as a success flag, status code, message and payload. Each method makes one
 * asynchronous service call with deviceId, appVersion and the current access token. Errors go
 * first to MaintenanceUpgradeHandler, and the listener hears of a failure only when it declines
 * them. Applying and removing share one listener type, both returning the cart's PriceSummary, and
 * only applying passes the server's error text back.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.belrinia.buyer.api.model.CartResponse;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.Coupon;
import com.belrinia.buyer.model.PriceSummary;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class CouponsApi {

    BuyerService apiService;
    String deviceId;
    int appVersion;
    Context context;

    BuyerPrefs sessionHelper;


    //  CONSTRUCTOR
    public CouponsApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter) {
        apiService = restAdapter.create(BuyerService.class);
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        sessionHelper = new BuyerPrefs(context);
    }



    // GET COUPONS
    public interface CouponsListener {
        /**
         * availableCoupons is the list parsed by Retrofit on success and null on failure.
         */
        void onResult(boolean status, int statusCode, String message, List<Coupon> availableCoupons);
    }
    public void getCoupons(final CouponsListener listener) {
        apiService.getCoupons(deviceId, appVersion, sessionHelper.getAccessToken(), new Callback<List<Coupon>>() {
            @Override
            public void success(List<Coupon> coupons, Response response) {
                Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ COUPONS ]" + "  >>  " + "Success");
                // Any 2xx reply reports true with the fixed message "Success"; the list is passed
                // on unchanged, even when empty.
                listener.onResult(true, 200, "Success", coupons);
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ COUPONS ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        // Failure messages differ in case: "error" when an HTTP status exists,
                        // "Error" when it does not, so callers should branch on status rather than
                        // message text.
                        listener.onResult(false, error.getResponse().getStatus(), "error", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ COUPONS ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "Error", null);
                    }
                }

            }
        });
    }



    // APPLY COUPON CODE
    public interface ApplyCouponListener{
        void onResult(boolean status, int statusCode, String message, PriceSummary priceSummary);
    }
    /**
     * couponCode is sent exactly as given; no trimming or case change happens here.
     */
    public void applyCoupon(String couponCode, final ApplyCouponListener listener) {
        apiService.applyCouponCode(deviceId, appVersion, sessionHelper.getAccessToken(), couponCode, new Callback<CartResponse>() {
            @Override
            public void success(CartResponse cartResponse, Response response) {
                Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ APPLY_COUPON ]" + "  >>  " + "Success");
                // On success the message is the server's own text and the PriceSummary is the
                // totals object from the reply.
                listener.onResult(true, 200, cartResponse.getMessage(), cartResponse.getCartTotalDetails());
            }
            @Override
            public void failure(RetrofitError error) {


                    if (!new MaintenanceUpgradeHandler(context).handleApiError(error)) {

                        try {
                            // This outer try covers the whole error path: a missing response, a
                            // body that is not a TypedByteArray, or text that is not JSON all jump
                            // to the catch and report -1, even when an HTTP status existed.
                            JSONObject jsonObject=new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                            String msg="";
                            try{
                             // Reading "msg" first means a body without it leaves msg empty and
                             // skips the code lookup; the code is only logged, never passed to the
                             // listener.
                             msg= jsonObject.getString("msg");
                            jsonObject.getString("code");
                                Log.e("msg coupn",jsonObject.getString("code"));
                            }catch (Exception e){}

                            Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ APPLY_COUPON ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                            // msg is the server's text, or "" when the JSON had no "msg" key.
                            listener.onResult(false, error.getResponse().getStatus(), msg, null);

                        } catch (Exception e) {
                            Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ APPLY_COUPON ]" + "  >>  " + "Error = " + error.getKind());
                            listener.onResult(false, -1, "", null);
                        }
                    }

            }
        });
    }



    // REMOVE APPLIED COUPON CODE
    public void removeCoupon(final ApplyCouponListener listener) {
        // Reuses ApplyCouponListener, so callers handle apply and remove results with the same
        // shape of PriceSummary.
        apiService.clearCouponCode(deviceId, appVersion, sessionHelper.getAccessToken(), new Callback<CartResponse>() {
            @Override
            public void success(CartResponse cartResponse, Response response) {
                Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ REMOVE_COUPON ]" + "  >>  " + "Success");
                // Unlike applyCoupon, the message here is always "Success" rather than the
                // server's text.
                listener.onResult(true, 200, "Success", cartResponse.getCartTotalDetails());
                Log.e("res fail",""+cartResponse.getCartTotalDetails());
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ REMOVE_COUPON ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        listener.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "COUPONS_API : [ REMOVE_COUPON ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "Error", null);
                    }
                }

            }
        });
    }
}
