/*
 * Wraps the order endpoints of BuyerService. Each public method sends the device id, the app
 * version and the access token read from BuyerPrefs at call time, then turns the Retrofit success
 * or failure into one callback. Failures go first to MaintenanceUpgradeHandler, and the caller's
 * callback runs only when it returns false, so a handled error produces no callback at all.
 * Reported status codes are 200 on success, the HTTP status when the error carries a response, -1
 * when reading that response throws, and 500 or -1 when a success body is missing or empty.
 * Pending orders are sorted on a background thread before delivery, and the place and cancel calls
 * read a message from the JSON error body.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.CheckoutRequest;
import com.belrinia.buyer.api.model.ErrorReason;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class OrderApi {


    /**
     * Used to open BuyerPrefs in the constructor and to build a MaintenanceUpgradeHandler on each
     * failure.
     */
    Context context;
    /**
     * Sent, together with appVersion, as the first two arguments of every service call.
     */
    String deviceId;
    int appVersion;
    /**
     * Retrofit proxy created once in the constructor from the adapter passed in; every request
     * goes through it.
     */
    BuyerService service;
    /**
     * Queried for the access token on every call rather than cached, so a token saved after
     * construction is used by the next request.
     */
    BuyerPrefs session;

    public interface PlaceOrderCallback{
        /**
         * errorCode is the server's "code" field on an HTTP error with a parsable body, an empty
         * string when that field is absent or unreadable, and null on success or when no response
         * is available; ordersList is non-null and non-empty only when success is true.
         */
        void onResult(boolean success, int statusCode, String message, String errorCode, List<Order> ordersList);
    }

    /**
     * adapter.create runs here, so each OrderApi holds its own service proxy and its own
     * BuyerPrefs wrapper.
     */
    public OrderApi(Context context, String deviceId, int appVersion, RestAdapter adapter) {
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.service = adapter.create(BuyerService.class);
        this.session = new BuyerPrefs(context);
    }

    /**
     * A null body on success is reported as a failure with status -1, unlike the list calls, which
     * use 500 for the same case.
     */
    public void getOrderDetails(final String orderID, final OrderDetailsCallback callback){
        service.getOrderDetails(deviceId, this.appVersion, session.getAccessToken(), orderID, new Callback<Order>() {
            @Override
            public void success(Order order, Response response) {
                if(order != null) {
                    Log.d("BelriniaLogs", "\nORDER_API : [ ORDER_DETAILS ]  >>  Success , For orderID = "+orderID);
                    callback.onResult(true, 200, "Success", order);
                }
                else{
                    Log.d("BelriniaLogs", "\nORDER_API : [ ORDER_DETAILS ]  >>  Failure");
                    callback.onResult(false, -1, "Failure", null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                // A true result means the maintenance or upgrade handling has taken the error, and
                // the caller's callback is not invoked for this request.
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        // getResponse() is null when no HTTP reply arrived, so this line throws
                        // and the catch below reports -1 in place of a status.
                        Log.d("BelriniaLogs", "\nORDER_API : [ ORDER_DETAILS ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDER_API : [ ORDER_DETAILS ]  >>  Error = " + error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }
    /**
     * An empty list counts as success here; only a null body becomes a 500 failure.
     */
    public void getOrders(final OrdersCallback callback){
        service.getOrderHistory(deviceId, this.appVersion, session.getAccessToken(), new Callback<List<Order>>() {
            @Override
            public void success(List<Order> ordersList, Response response) {
                if(ordersList != null) {
                    Log.d("BelriniaLogs", "\nORDER_API : [ ORDERS ]  >>  Success");
                    callback.onResult(true, 200, "Success", ordersList);
                }else{
                    Log.d("BelriniaLogs", "\nORDER_API : [ ORDERS ]  >>  Failure");
                    callback.onResult(false, 500, "Failure", null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nORDER_API : [ ORDERS ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDER_API : [ ORDERS ]  >>  Error = " + error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }
    /**
     * On success the callback fires from onPostExecute, which AsyncTask runs on the main thread,
     * after the list from Retrofit has been sorted in place; the caller gets that same list
     * object.
     */
    public void getPendingOrders(final PendingOrdersCallback callback){
        service.getPendingOrders(deviceId, this.appVersion, session.getAccessToken(), new Callback<List<Order>>() {
            @Override
            public void success(final List<Order> ordersList, Response response) {
                if(ordersList != null) {
                    // Sorts the pending orders by delivery date off the main thread
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Comparison is lexicographic on the delivery date strings, ignoring
                            // case, so the order is chronological only if those strings sort that
                            // way as text; for example "9" sorts after "10".
                            Collections.sort(ordersList, new Comparator<Order>() {
                                public int compare(Order order1, Order order2) {
                                    return order1.getDeliveryDate().compareToIgnoreCase(order2.getDeliveryDate());
                                }
                            });
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            Log.d("BelriniaLogs", "\nORDERS_API - PendingOrders : Success , Found = "+ordersList.size());
                            callback.onResult(true, 200, "Success", ordersList);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    Log.d("BelriniaLogs", "\nORDERS_API - PendingOrders : Failure");
                    callback.onResult(false, 500, "Failure", null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nORDERS_API - PendingOrders : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDERS_API - PendingOrders : Error = " + error.getKind());
                        callback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }


    // MARK - Place orders
    public void placeOrder(CheckoutRequest order, final PlaceOrderCallback callback){
        // A successful HTTP reply with a null or empty list is still reported as failure with
        // status 500, so a success result always carries at least one order.
        service.placeOrder(deviceId, this.appVersion, session.getAccessToken(), order, new Callback<List<Order>>() {
            @Override
            public void success(List<Order> orders, Response response) {
                if(orders != null && orders.size() > 0) {
                    Log.d("BelriniaLogs", "\nORDER_API : [ PLACE_ORDER ]  >>  Success");
                    callback.onResult(true, 200, "Success", null, orders);
                }
                else{
                    Log.d("BelriniaLogs", "\nORDER_API : [ PLACE_ORDER ]  >>  Failure");
                    callback.onResult(false, 500, "Failure", null, null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        // These defaults survive when the body is not JSON or lacks a field;
                        // getString throws on a missing key, so a body with "msg" but no "code"
                        // yields that message and an empty errorCode.
                        String message = "Error", errorCode = "";
                        try{
                            // The body must be a TypedByteArray; another body type, or no response
                            // at all, throws here and leaves the defaults in place.
                            JSONObject errorObject = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                            message = errorObject.getString("msg");
                            errorCode = errorObject.getString("code");
                        }catch (Exception e){}
                        // When getResponse() is null the parse above has already failed silently,
                        // and this line throws, sending control to the outer catch with status -1
                        // and a null errorCode.
                        Log.d("BelriniaLogs", "\nORDER_API : [ PLACE_ORDER ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), message, errorCode, null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDER_API : [ PLACE_ORDER ]  >>  Error = " + error.getKind());
                        callback.onResult(false, -1, "Error", null, null);
                    }
                }
            }
        });
    }
    /**
     * Any reply that Retrofit treats as success counts as a cancellation, whatever the ApiResponse
     * holds; reason is sent as an ErrorReason body.
     */
    public void cancelOrder(final String orderID, String reason, final StatusCallback callback){
        service.cancelOrder(deviceId, this.appVersion, session.getAccessToken(), orderID, new ErrorReason(reason), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\nORDER_API : [ CACNEL_ORDER ]  >>  Success");
                callback.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    JSONObject errorObject = null;
                    // The body is parsed before the status is read, and a failed parse leaves
                    // errorObject null so that the message falls back to "Error".
                    try{errorObject = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));}catch (Exception e){}
                    try {
                        Log.d("BelriniaLogs", "\nORDER_API : [ CACNEL_ORDER ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        // A body without "msg" keeps the HTTP status, with "Error" as the message.
                        callback.onStatus(false, error.getResponse().getStatus(), errorObject != null? errorObject.optString("msg", "Error"): "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDER_API : [ CACNEL_ORDER ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
    /**
     * Reports results the same way as cancelOrder, but the request is addressed by the order item
     * UID instead of the order ID.
     */
    public void cancelOrderItem(final String orderItemUID, String reason, final StatusCallback callback){
        service.cancelOrderItem(deviceId, this.appVersion, session.getAccessToken(), orderItemUID, new ErrorReason(reason), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\nORDER_API : [ CACNEL_ORDER_ITEM ]  >>  Success");
                callback.onStatus(true, 200, "Success");
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    JSONObject errorObject = null;
                    try{errorObject = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));}catch (Exception e){}
                    try {
                        Log.d("BelriniaLogs", "\nORDER_API : [ CACNEL_ORDER_ITEM ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), errorObject != null? errorObject.optString("msg", "Error"): "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDER_API : [ CACNEL_ORDER_ITEM ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }
    public void checkCancelOrderItem(final String orderItemUID, final StatusCallback callback){
        service.checkForCancel(deviceId, appVersion, session.getAccessToken(), orderItemUID, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // Unlike the cancel calls, success depends on the body: only a code equal to "OK"
                // in any letter case passes, and anything else reports 500 with the server's
                // message.
                if (apiResponse.getCode().equalsIgnoreCase("OK")) {
                    Log.d("BelriniaLogs", "\nORDER_API : [ CHECK_FOR_CACNEL_ORDER_ITEM ]  >>  Success");
                    callback.onStatus(true, 200, "Success");
                } else {
                    Log.d("BelriniaLogs", "\nORDER_API : [ CHECK_FOR_CACNEL_ORDER_ITEM ]  >>  Failure");
                    callback.onStatus(false, 500, apiResponse.getMessage());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler maintenanceUpgradeHandler = new MaintenanceUpgradeHandler(context);
                if(maintenanceUpgradeHandler.handleApiError(error) == false) {
                    try {
                        Log.d("BelriniaLogs", "\nORDER_API : [ CHECK_FOR_CACNEL_ORDER_ITEM ]  >>  Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\nORDER_API : [ CHECK_FOR_CACNEL_ORDER_ITEM ]  >>  Error = " + error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }


    // ---------------- Callbacks ---------------- //
    public interface OrdersCallback{
        /**
         * ordersList is non-null whenever success is true and may be empty.
         */
        void onResult(boolean success, int statusCode, String message, List<Order> ordersList);
    }
    public interface PendingOrdersCallback{
        /**
         * On success the list arrives already sorted by delivery date; failures skip the sort and
         * report at once.
         */
        void onResult(boolean success, int statusCode, String message, List<Order> ordersList);
    }
    public interface OrderDetailsCallback{
        /**
         * order is non-null only when success is true.
         */
        void onResult(boolean success, int statusCode, String message, Order order);
    }



}
