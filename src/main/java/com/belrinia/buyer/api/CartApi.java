/*
 * Sends the buyer's cart requests and turns each Retrofit outcome into exactly one listener call
 * carrying a success flag, a status code and whatever payload the reply held. Every public method
 * follows the same path: an asynchronous service call, then either a success branch that may still
 * reject the body, or a failure branch that first offers the error to MaintenanceUpgradeHandler.
 * The status code follows one scheme throughout: 200 for an accepted reply, 500 where a body
 * arrives but fails its check, the HTTP status for an error reply, and -1 when no status can be
 * read. The methods share no mutable state, only the fields set in the constructor.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.AddToCartResponse;
import com.belrinia.buyer.api.model.CartDetailsResponse;
import com.belrinia.buyer.api.model.CartRequest;
import com.belrinia.buyer.api.model.CartStatusResponse;
import com.belrinia.buyer.api.model.OrderRequest;
import com.belrinia.buyer.api.model.UpdateResponse;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.PriceSummary;
import com.belrinia.buyer.model.WalletBalance;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Wraps the cart endpoints of BuyerService. Every request sends the deviceId and appVersion given
 * at construction plus the token held in BuyerPrefs at call time. Results reach the caller only
 * through the listener, on the callback thread Retrofit uses.
 */
public class CartApi {

    /**
     * Retrofit implementation of the service interface, created once from the adapter passed to
     * the constructor and used by every method.
     */
    BuyerService apiService;
    String deviceId;
    int appVersion;
    /**
     * Kept so each failure branch can build a fresh MaintenanceUpgradeHandler; no handler is
     * stored between calls.
     */
    Context context;

    BuyerPrefs sessionHelper;


    //  CONSTRUCTOR
    public CartApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter) {
        apiService = restAdapter.create(BuyerService.class);
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        // The prefs token is read on every request, so a token stored after construction is picked
        // up, while the deviceId field keeps the value passed in.
        sessionHelper = new BuyerPrefs(context);
    }



    // ADD TO CART
    public interface AddToCartListener {
        /**
         * isAheadyPresent echoes the server's already-present flag on success and is false on
         * every failure path, where message is also empty.
         */
        void onResult(boolean status, int statusCode, String message, boolean isAheadyPresent);
    }
    /**
     * The OrderRequest is sent unchanged; this method adds only deviceId, appVersion and the
     * access token read at this moment.
     */
    public void addToCart(final OrderRequest orderRequest, final AddToCartListener listener) {
        apiService.addToCart(deviceId, appVersion, sessionHelper.getAccessToken(), orderRequest, new Callback<AddToCartResponse>() {
            @Override
            public void success(AddToCartResponse addToCart, Response response) {
                // A 2xx reply still counts as failure unless the body exists and its code is
                // exactly "OK"; the comparison is case-sensitive, so "ok" takes the 500 branch,
                // unlike clearCart, which ignores case.
                if (addToCart != null && addToCart.getCode() != null && addToCart.getCode().equals("OK")) {
                    Log.d("BelriniaLogs", "\n" + "CART_API : [ ADD_TO_CART ]" + "  >>  " + "Success");
                    listener.onResult(true, 200, addToCart.getMessage(), addToCart.isAlreadyPresent());
                }
                else {
                    Log.d("BelriniaLogs", "\n" + "CART_API : [ ADD_TO_CART ]" + "  >>  " + "Failure" + " , with Message = " + (addToCart != null ? addToCart.getCode() : null));
                    // The 500 is set by this code for a rejected body; the HTTP reply itself was a
                    // success.
                    listener.onResult(false, 500, "", false);
                }
            }
            @Override
            public void failure(RetrofitError error) {

                // When the handler returns true it has taken over the error and the listener is
                // never called for this request, so a caller waiting on the listener gets no reply
                // in that case.
                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        TypedByteArray response = (TypedByteArray) error.getResponse().getBody();
                        new String(response.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A network or conversion error with no HTTP response leaves getResponse()
                        // null, so getStatus() throws here and the catch below reports -1 instead.
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ ADD_TO_CART ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        listener.onResult(false, error.getResponse().getStatus(), "", false);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ ADD_TO_CART ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "", false);
                    }
                }

            }
        });
    }



    // GET CART ITEMS
    public interface CartListener {
        /**
         * On failure every payload argument is null, so they are only meaningful when status is
         * true.
         */
        void onResult(boolean status, int statusCode, String message, String server_time, List<CartItem> cartItems, PriceSummary priceSummary, WalletBalance walletBalance, String transaction_id);
    }
    public void getCart(final CartListener listener) {
        apiService.getCart(deviceId, appVersion, sessionHelper.getAccessToken(), new Callback<CartDetailsResponse>() {
            @Override
            public void success(CartDetailsResponse cart, Response response) {
                // Success is decided only by the item list being present; an empty list still
                // reports true, with the other fields passed through as the server sent them.
                if (cart.getCartItems() != null) {
                    Log.d("BelriniaLogs", "\n" + "CART_API : [ CART ]" + "  >>  " + "Success");
                    listener.onResult(true, 200, cart.getMessage(), cart.getServerTime(), cart.getCartItems(), cart.getCartTotalDetails(), cart.getWalletDetails(), cart.getTransactionID());
                }
                else {
                    Log.d("BelriniaLogs", "\n" + "CART_API : [ CART ]" + "  >>  " + "Failure");
                    // The 500 marks a 2xx reply without an item list, not an HTTP error.
                    listener.onResult(false, 500, "", null, null, null, null, null);
                }
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        // Same status scheme as addToCart: the HTTP status when a response exists,
                        // -1 from the catch when it does not.
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ CART ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        listener.onResult(false, error.getResponse().getStatus(), "", null, null, null, null, null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ CART ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "", null, null, null, null, null);
                    }
                }

            }
        });
    }

    // CHECK WETHER ORDER CAN BE PLACED OR NOT
    public interface CheckoutListener {
        /**
         * serverMessage carries the server's "msg" text on an HTTP error, "" when it could not be
         * read, and null on success or when no status exists.
         */
        void onResult(boolean status, int statusCode, String message, boolean isContainsNoStockItem,String serverMessage);
    }
    /**
     * Asks the server whether the current cart may become an order; any 2xx reply means yes and
     * its body is not inspected.
     */
    public void checkoutCart(final CheckoutListener listener) {
        apiService.checkForPlaceOrder(deviceId, appVersion, sessionHelper.getAccessToken(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("BelriniaLogs", "\n" + "CART_API : [ CHECKOUT_CART ]" + "  >>  " + "Success");
                // The no-stock case can only arise on the error path, so here the flag is always
                // false and serverMessage null.
                listener.onResult(true, 200, "Success",false,null);
            }
            @Override
            public void failure(RetrofitError error) {
                // Starts empty so that an unreadable or missing body yields false for the no-stock
                // flag.
                String code="";
                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    String msg="";
                    try {
                        // getString throws on a missing key and "msg" is read first, so a body
                        // without "msg" never has its "code" read and both values stay empty.
                        JSONObject jsonObject=new JSONObject(new String(((TypedByteArray)error.getResponse().getBody()).getBytes()));
                        msg=jsonObject.getString("msg");
                         code=jsonObject.getString("code");


                    }catch (Exception e){}
                    try {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ CHECKOUT_CART ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        // The no-stock flag matches case-insensitively anywhere in code:
                        // "NO_STOCK_ITEM" lowers to "no_stock_item" and gives true, while
                        // "LOW_STOCK" or "" gives false.
                        listener.onResult(false, error.getResponse().getStatus(), "Error",code!=null&&code.toLowerCase().contains("no_stock_item"),msg);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ CHECKOUT_CART ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "Error",false,null);
                    }
                }
            }
        });
    }
    // UPDATE CART ITEM
    public interface UpdateCartItemListener {
        /**
         * On failure the hash and slot are "", the price 0 and the totals null, so a price of 0
         * cannot be told from a real one without checking status.
         */
        void onResult(boolean status, int statusCode, String message, String updated_hash, String updated_delivery_date_slot, double updated_price, PriceSummary cartTotalDetails);
    }
    /**
     * cartItemId and the CartRequest body are sent together with the usual deviceId, appVersion
     * and current token.
     */
    public void updateCartItem(String cartItemId, CartRequest cartRequest, final UpdateCartItemListener listener) {
        apiService.updateCartItem(deviceId, appVersion, sessionHelper.getAccessToken(), cartItemId, cartRequest, new Callback<UpdateResponse>() {
            @Override
            public void success(UpdateResponse updatedCart, Response response) {
                Log.d("BelriniaLogs", "\n" + "CART_API : [ UPDATE_CART_ITEM ]" + "  >>  " + "Success");
                // Unlike addToCart, any 2xx reply is taken as success without checking a code in
                // the body.
                listener.onResult(true, 200, updatedCart.getMessage(), updatedCart.getUpdatedHash(), updatedCart.getUpdatedDeliveryDate(), updatedCart.getUpdatedPrice(), updatedCart.getCartTotalDetails());
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ UPDATE_CART_ITEM ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        listener.onResult(false, error.getResponse().getStatus(), "", "", "", 0, null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ UPDATE_CART_ITEM ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "", "", "", 0, null);
                    }
                }

            }
        });
    }
    // DELETE CART ITEM
    public interface DeleteCartItemListener {
        /**
         * cartTotalDetails is the summary from the server's reply on success and null on every
         * failure.
         */
        void onResult(boolean status, int statusCode, String message, PriceSummary cartTotalDetails);
    }
    public void deleteCartItem(String cartItemId, final DeleteCartItemListener listener) {
        apiService.removeCartItem(deviceId, appVersion, sessionHelper.getAccessToken(), cartItemId, new Callback<CartStatusResponse>() {
            @Override
            public void success(CartStatusResponse cartStatusResponse, Response response) {
                Log.d("BelriniaLogs", "\n" + "CART_API : [ DELETE_CART_ITEM ]" + "  >>  " + "Success");
                // Any 2xx reply counts as success; message and totals come straight from the
                // parsed body.
                listener.onResult(true, 200, cartStatusResponse.getMessage(), cartStatusResponse.getCartTotalDetails());
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ DELETE_CART_ITEM ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        listener.onResult(false, error.getResponse().getStatus(), "", null);
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ DELETE_CART_ITEM ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onResult(false, -1, "", null);
                    }
                }

            }
        });
    }
    // CLEAR CART
    public void clearCart(final StatusCallback listener) {
        apiService.clearCart(deviceId, appVersion, sessionHelper.getAccessToken(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // Accepts "OK" in any letter case; a null body, a missing code or any other code
                // gives false with 500.
                if(apiResponse != null && apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("OK")) {
                    Log.d("BelriniaLogs", "\n" + "CART_API : [ CLEAR_CART ]" + "  >>  " + "Success");
                    listener.onStatus(true, 200, "Success");
                }
                else {
                    Log.d("BelriniaLogs", "\n" + "CART_API : [ CLEAR_CART ]" + "  >>  " + "Failure");
                    listener.onStatus(false, 500, "Failure");
                }
            }
            @Override
            public void failure(RetrofitError error) {

                if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

                    try {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ GET_CART_ITEMS ]" + "  >>  " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
                        // The listener receives the fixed text "Error" rather than any server
                        // message, with the HTTP status or, via the catch, -1.
                        listener.onStatus(false, error.getResponse().getStatus(), "Error");
                    } catch (Exception e) {
                        Log.d("BelriniaLogs", "\n" + "CART_API : [ GET_CART_ITEMS ]" + "  >>  " + "Error = " + error.getKind());
                        listener.onStatus(false, -1, "Error");
                    }
                }

            }
        });
    }
}
