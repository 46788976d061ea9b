/*
 * Wraps the payment endpoints of BuyerService: creating and capturing Razorpay payments, fetching
 * a transaction id, and recording online payments against an order, a grouped order or an
 * outstanding amount. Every call sends the device id, the app version and the current access token
 * from BuyerPrefs. Failures go through MaintenanceUpgradeHandler first, and the caller's callback
 * runs only when it returns false. Success is decided by Retrofit alone and reports 200. Failures
 * report the HTTP status with the message "Error", or -1 when reading the response throws, and no
 * error body is parsed anywhere here.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.CreateRazorpayOrderRequest;
import com.belrinia.buyer.api.model.PaymentOrder;
import com.belrinia.buyer.api.model.PaymentRecord;
import com.belrinia.buyer.api.model.PaymentRequest;
import com.belrinia.buyer.api.model.TransactionResponse;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.storage.BuyerPrefs;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each instance owns its own BuyerService proxy and BuyerPrefs, and instances share no state with
 * each other.
 */
public class PaymentApi {

    /**
     * razorpayOrderId is the id of the created Razorpay order on success and null on any failure.
     */
    public interface PaymentIdCallback{
        void onResult(boolean success, int statusCode, String message, String razorpayOrderId);
    }

    /**
     * Used in the constructor and to build a MaintenanceUpgradeHandler on each failure.
     */
    Context context;
    /**
     * Sent, together with appVersion, unchanged into every request.
     */
    String deviceId;
    int appVersion;
    /**
     * Created once from the adapter given to the constructor.
     */
    BuyerService service;
    /**
     * Queried for the access token on each call rather than cached.
     */
    BuyerPrefs session;

    /**
     * adapter.create runs here, so the proxy exists before any request method is called.
     */
    public PaymentApi(Context context, String deviceId, int appVersion, RestAdapter adapter) {
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.service = adapter.create(BuyerService.class);
        this.session = new BuyerPrefs(context);
    }

    /**
     * Creates a Razorpay order for orderType. Only its id is passed on; the rest of PaymentOrder is
     * dropped.
     */
    public void createRazorpayOrder(String orderType, CreateRazorpayOrderRequest request, final PaymentIdCallback callback){
        service.createRazorpayOrder(deviceId, this.appVersion, session.getAccessToken(), orderType, request, new Callback<PaymentOrder>() {
            @Override
            public void success(PaymentOrder paymentOrder, Response response) {
                Log.d("BelriniaLogs", "\nPAYMENTS_API : [ CREATE_RAZORPAY_ORDER ]  >>  Success");
                // Status is 200 whatever the actual HTTP code was, as long as Retrofit treated the
                // reply as a success.
                callback.onResult(true, 200, "Success", paymentOrder.getID());
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                // A true result means the error was handled as maintenance or upgrade, and the
                // caller's callback is not invoked for this request.
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        // getResponse() is null when no HTTP reply arrived; the resulting
                        // exception moves control to the catch with status -1.
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ CREATE_RAZORPAY_ORDER ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ CREATE_RAZORPAY_ORDER ]  >>  Error = " + error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }
    /**
     * paymentID and amount travel together as one new PaymentRequest body; the amount is passed on
     * as given, with no conversion here.
     */
    public void capturePayment(String paymentID, double amount, final StatusCallback callback){
        service.captureRazorpayPayment(deviceId, this.appVersion, session.getAccessToken(), new PaymentRequest(paymentID, amount), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\nPAYMENTS_API : [ CAPTURE_RAZORPAY ]  >>  Success");
                callback.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ CAPTURE_RAZORPAY ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        // The error body is not read, so a server-side reason for a failed capture
                        // never reaches the caller.
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ CAPTURE_RAZORPAY ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
    /**
     * The transaction id comes back in the message argument of StatusCallback, so on success
     * message holds the id rather than "Success", and on failure it is "Error".
     */
    public void getTransactionId(final StatusCallback callback){
        service.getTransactionId(deviceId, this.appVersion, session.getAccessToken(), new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse data, Response response) {
                Log.d("BelriniaLogs", "\nPAYMENTS_API : [ TRANSACTION_ID ]  >>  Success");
                callback.onStatus(true, 200, data.getTransactionID());
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ TRANSACTION_ID ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ TRANSACTION_ID ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
    /**
     * orderID selects the order and paymentRecord is the request body; the ApiResponse content is
     * ignored, so any successful reply reports true.
     */
    public void addOnlinePaymentForOrder(String orderID, PaymentRecord paymentRecord, final StatusCallback callback){
        service.addOnlinePaymentForOrder(deviceId, this.appVersion, session.getAccessToken(), orderID, paymentRecord, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_FOR_ORDER ]  >>  Success");
                callback.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_FOR_ORDER ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_FOR_ORDER ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
    /**
     * Same as addOnlinePaymentForOrder but keyed by the parent order ID of a group order.
     */
    public void addOnlinePaymentForGroupedOrder(String parentOrderID, PaymentRecord paymentRecord, final StatusCallback callback){
        // Failure handling matches addOnlinePaymentForOrder: the status or -1, always with the
        // message "Error".
        service.addOnlinePaymentForGroupedOrder(deviceId, this.appVersion, session.getAccessToken(), parentOrderID, paymentRecord, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_FOR_GROUP_ORDER ]  >>  Success");
                callback.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_FOR_GROUP_ORDER ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_FOR_GROUP_ORDER ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
    /**
     * Sends paymentRecord without any order ID. Success and failure are reported as in
     * addOnlinePaymentForOrder.
     */
    public void markOnlinePaymentForOutstandingAmount(PaymentRecord paymentRecord, final StatusCallback callback){
        // Only paymentRecord and the common headers are sent, and the reply body is ignored on
        // success.
        service.markOnlinePaymentForOutstandingAmount(deviceId, this.appVersion, session.getAccessToken(), paymentRecord, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_TO_OUTSTANDING ]  >>  Success");
                callback.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_TO_OUTSTANDING ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nPAYMENTS_API : [ ADD_OP_TO_OUTSTANDING ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
}
