/*
 * Declares the buyer app's REST contract for Retrofit 1: each method maps one HTTP GET or POST to
 * a relative path, and a RestAdapter generates the implementation at runtime, as ProfileApi does
 * with adapter.create. Every method takes the same three leading query parameters (the device id
 * sent as "i", the app version and the access token) and ends with a Callback that receives the
 * deserialized reply asynchronously, so every method returns void. Brace placeholders in a path
 * are filled from the @Path argument of the same name, and @Body objects are serialized by the
 * adapter's converter. The block comments group endpoints by the screen that uses them.
 */
package com.belrinia.buyer.api;

import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.AddToCartResponse;
import com.belrinia.buyer.api.model.AddressDetails;
import com.belrinia.buyer.api.model.AddressInfo;
import com.belrinia.buyer.api.model.ItemSearchRequest;
import com.belrinia.buyer.api.model.AssignToCsRequest;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.api.model.BuyerProfile;
import com.belrinia.buyer.api.model.CartDetailsResponse;
import com.belrinia.buyer.api.model.CartRequest;
import com.belrinia.buyer.api.model.CartResponse;
import com.belrinia.buyer.api.model.CartStatusResponse;
import com.belrinia.buyer.api.model.CheckoutRequest;
import com.belrinia.buyer.api.model.SlotsRequest;
import com.belrinia.buyer.api.model.EmailPinResponse;
import com.belrinia.buyer.api.model.CreateRazorpayOrderRequest;
import com.belrinia.buyer.api.model.ErrorReason;
import com.belrinia.buyer.api.model.FeedbackList;
import com.belrinia.buyer.api.model.InstallSourceRequest;
import com.belrinia.buyer.api.model.ItemDetails;
import com.belrinia.buyer.api.model.AvailabilityRequest;
import com.belrinia.buyer.api.model.OrderRequest;
import com.belrinia.buyer.api.model.PaymentOrder;
import com.belrinia.buyer.api.model.PaymentRecord;
import com.belrinia.buyer.api.model.PaymentRequest;
import com.belrinia.buyer.api.model.PhoneValidation;
import com.belrinia.buyer.api.model.ReferenceRequest;
import com.belrinia.buyer.api.model.SignInResponse;
import com.belrinia.buyer.api.model.TokenResponse;
import com.belrinia.buyer.api.model.TransactionResponse;
import com.belrinia.buyer.api.model.UpdateResponse;
import com.belrinia.buyer.api.model.ValidateEmailResponse;
import com.belrinia.buyer.api.model.MeatItemAvailabilityRequest;
import com.belrinia.buyer.model.AppConfig;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.BuyerSummary;
import com.belrinia.buyer.model.Category;
import com.belrinia.buyer.model.Coupon;
import com.belrinia.buyer.model.MembershipTier;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.ReferralOffer;
import com.belrinia.buyer.model.Review;
import com.belrinia.buyer.model.StockLimit;
import com.belrinia.buyer.model.TimeSlot;
import com.belrinia.buyer.model.WalletBalance;
import com.belrinia.buyer.model.WalletTransaction;
import com.belrinia.buyer.model.WarehouseMeatItem;

import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Only an interface: there is no implementation class here, and callers get a proxy whose methods
 * build and send the request described by each annotation.
 */
public interface BuyerService {


    /* Session */
    @GET("/general/validatenumber1/{phonenumber}") void validateNumber(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("phonenumber") String phonenumber, Callback<PhoneValidation> callback);
    @GET("/buyer/verifynumber1/buyer/{smsid}/{otp}") void verifyNumber(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("smsid") String smsid, @Path("otp") String pin, Callback<TokenResponse> callback);
    /**
     * Takes no arguments beyond the shared three and replies with an AppConfig object rather than
     * a status.
     */
    @GET("/buyer/bootstrap") void getBootstrap(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<AppConfig> callback);
    /**
     * ProfileApi.updateProfile wraps this call and treats the ApiResponse as successful only when
     * its code equals "ok", ignoring case.
     */
    @POST("/buyer/update") void updateProfile(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body BuyerProfile profile, Callback<ApiResponse> callback);
    @POST("/buyer/updateinstallsource") void updateInstallSource(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body InstallSourceRequest request, Callback<ApiResponse> callback);
    /**
     * Capture sends a PaymentRequest body, while the order call below sends a
     * CreateRazorpayOrderRequest and returns a PaymentOrder.
     */
    @POST("/buyer/capturerazorpaypayment") void captureRazorpayPayment(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body PaymentRequest request, Callback<ApiResponse> callback);
    /**
     * The {type} segment is any caller-supplied string, URL-encoded into the path.
     */
    @POST("/buyer/createrazorpayorder/{type}") void createRazorpayOrder(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("type") String type, @Body CreateRazorpayOrderRequest request, Callback<PaymentOrder> callback);
    /* Session - End */

    @GET("/buyer/connect") void connect(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<SignInResponse> callback);
    /**
     * Same shared parameters as connect, but replies with a plain ApiResponse instead of a
     * SignInResponse.
     */
    @GET("/buyer/disconnect") void disconnect(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<ApiResponse> callback);

    /**
     * The body is a ReferenceRequest; ProfileApi.linkToFcm builds it from a single string.
     */
    @POST("/buyer/linktofcm") void linkToFcm(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body ReferenceRequest fcmRef, Callback<ApiResponse> callback);
    /**
     * No body and no path values: the account is identified only by the shared query parameters.
     */
    @GET("/buyer/markratedonstore") void markRatedOnStore(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<ApiResponse> callback);





    /* Dashboard APIs */
    @GET("/buyer/categories") void getCategories(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<Category>> callback);
    /**
     * Shares its AvailabilityRequest body and AvailabilityResponse reply with changeLocation
     * further down, so both can be fed from the same location object.
     */
    @POST("/buyer/checkavailability") void checkAvailability(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body AvailabilityRequest location, Callback<AvailabilityResponse> callback);
    /**
     * The reply is deserialized as a list of Banner objects.
     */
    @GET("/buyer/alertmessages") void getAlertMessages(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<Banner>> callback);
    @GET("/buyer/stock/whmeatitem/{whmeatitem_id_with_item_level_attrribute_options}") void getWarehouseMeatItemStock(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("whmeatitem_id_with_item_level_attrribute_options") String whMeatItemIdWithPrefs, Callback<StockLimit> callback);
    /**
     * The search takes an ItemSearchRequest body and returns warehouse items, not categories.
     */
    @POST("/buyer/searchitems") void searchItems(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body ItemSearchRequest request, Callback<List<WarehouseMeatItem>> callback);
    /* Dashboard APIs - End */





    /* Checkout Screen APIs */
    @POST("/buyer/placeorder") void placeOrder(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body CheckoutRequest orderRequest, Callback<List<Order>> callback);
    /**
     * Same PaymentRecord body as the grouped variant below; they differ only in which id fills the
     * path.
     */
    @POST("/buyer/addonlinepaymentfororder/{order_id}") void addOnlinePaymentForOrder(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_id") String orderId, @Body PaymentRecord paymentRecord, Callback<ApiResponse> callback);
    /**
     * Takes a group order id, for payments that cover a grouped order rather than one order.
     */
    @POST("/buyer/addonlinepaymentforgroupedorder/{group_order_id}") void addOnlinePaymentForGroupedOrder(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("group_order_id") String groupOrderId, @Body PaymentRecord paymentRecord, Callback<ApiResponse> callback);
    /**
     * The email address is URL-encoded as a path segment, so characters such as @ are
     * percent-encoded in the request line.
     */
    @GET("/buyer/verifyemail/{email}") void verifyEmail(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("email") String email, Callback<EmailPinResponse> callback);
    /**
     * The pinId comes from the caller, and pin is the code to check; both are placed in the path,
     * not a body.
     */
    @GET("/buyer/validateemail/{pinid}/{pin}") void validateEmail(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("pinid") String pinId, @Path("pin") String pin, Callback<ValidateEmailResponse> callback);
    /**
     * Fetches one WalletTransaction by id, the same type that getWalletStatement returns in a
     * list.
     */
    @GET("/buyer/transaction/{id}") void getTransaction(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("id") String transactionId, Callback<WalletTransaction> callback);
    /**
     * Unlike the two order payment calls, no id is in the path; the PaymentRecord body is the only
     * payload.
     */
    @POST("/buyer/markonlinepaymentforoutstandingamount") void markOnlinePaymentForOutstandingAmount(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body PaymentRecord request, Callback<ApiResponse> callback);
    /**
     * Applying and clearing a code both reply with a CartResponse, so callers handle one result
     * shape for either action.
     */
    @GET("/buyer/applycouponcode/{code}") void applyCouponCode(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("code") String code, Callback<CartResponse> callback);
    @GET("/buyer/clearcouponcode") void clearCouponCode(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<CartResponse> callback);
    /**
     * No path or body: a GET carrying only the shared query parameters.
     */
    @GET("/buyer/gettransactionid") void getTransactionId(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<TransactionResponse> callback);

    /**
     * Day, month and year are separate int path segments, rendered as plain decimal numbers. The
     * method is a POST because a SlotsRequest body is also sent.
     */
    @POST("/buyer/slotsfordate/{date}/{month}/{year}") void getSlotsForDate(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("date") int date, @Path("month") int month, @Path("year") int year, @Body SlotsRequest request, Callback<List<TimeSlot>> callback);

    /* Checkout Screen APIs - End */





    /* Cart APIs */
    @POST("/buyer/cart/add") void addToCart(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body OrderRequest item, Callback<AddToCartResponse> callback);
    /**
     * Update is a POST with a CartRequest body, while removal just below is a GET with no body;
     * both are keyed by the same {cart_item_id} segment.
     */
    @POST("/buyer/cart/item/{cart_item_id}/update") void updateCartItem(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("cart_item_id") String cartItemId, @Body CartRequest request, Callback<UpdateResponse> callback);
    /**
     * Replies with a CartStatusResponse rather than the UpdateResponse that the update call
     * returns.
     */
    @GET("/buyer/cart/item/{cart_item_id}/remove") void removeCartItem(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("cart_item_id") String cartItemId, Callback<CartStatusResponse> callback);
    /**
     * Clears the whole cart in one GET, without any item id.
     */
    @GET("/buyer/cart/clear") void clearCart(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<ApiResponse> callback);
    /**
     * Returns the full CartDetailsResponse, unlike the add, update and remove calls, which return
     * smaller response types.
     */
    @GET("/buyer/cart") void getCart(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<CartDetailsResponse> callback);
    /**
     * A GET that only reports an ApiResponse; it carries no order data.
     */
    @GET("/buyer/cart/checkforplaceorder") void checkForPlaceOrder(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<ApiResponse> callback);
    /* Cart APIs - End */





    /* My Orders Screen APIs */
    @GET("/buyer/pendingorders") void getPendingOrders(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<Order>> callback);
    /**
     * Same List<Order> reply type as getPendingOrders; only the path differs.
     */
    @GET("/buyer/orderhistory") void getOrderHistory(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<Order>> callback);

    /**
     * Returns a single Order for the given id rather than a list.
     */
    @GET("/buyer/orderdetails/{order_id}") void getOrderDetails(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_id") String orderId, Callback<Order> callback);
    /**
     * Cancelling a whole order and cancelling one item both POST an ErrorReason body; the path
     * decides the scope.
     */
    @POST("/buyer/order/{order_id}/cancel") void cancelOrder(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_id") String orderId, @Body ErrorReason errorReason, Callback<ApiResponse> callback);
    @POST("/buyer/orderitem/{order_item_id}/cancel") void cancelOrderItem(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_item_id") String orderItemId, @Body ErrorReason errorReason, Callback<ApiResponse> callback);
    /**
     * A GET with no body, keyed by the same order item id that cancelOrderItem uses.
     */
    @GET("/buyer/orderitem/{order_item_id}/checkforcancel") void checkForCancel(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_item_id") String orderItemId, Callback<ApiResponse> callback);
    /**
     * Sends an AssignToCsRequest body for the order named in the path.
     */
    @POST("/buyer/order/{order_id}/assigntocustomersupport") void assignOrderToCustomerSupport(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_id") String orderId, @Body AssignToCsRequest request, Callback<ApiResponse> callback);


    /**
     * Pending feedback comes back as orders, not as Review objects.
     */
    @GET("/buyer/pendingfeedbacks") void getPendingFeedbacks(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<Order>> callback);
    /**
     * Returns the stored Review for a single order item.
     */
    @GET("/buyer/orderitemfeedback/{order_item_id}") void getOrderItemFeedback(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_item_id") String orderItemId, Callback<Review> callback);
    @POST("/buyer/postfeedback/{order_id}") void postFeedback(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body FeedbackList feedback, @Path("order_id") String orderId, Callback<ApiResponse> callback);
    /**
     * Skipping is a GET with only the order id, while posting feedback above is a POST with a
     * body.
     */
    @GET("/buyer/skipfeedback/{order_id}") void skipFeedback(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("order_id") String orderId, Callback<ApiResponse> callback);
    /**
     * Returns the current WalletBalance; the statement call below returns transactions for one
     * month.
     */
    @GET("/buyer/wallet") void getWallet(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<WalletBalance> callback);
    /**
     * Month and year are ints rendered as decimal path segments; the code does not check their
     * range.
     */
    @GET("/buyer/wallet/statement/{month}/{year}") void getWalletStatement(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("month") int month, @Path("year") int year, Callback<List<WalletTransaction>> callback);

    /* My Orders Screen APIs - End */





    /* Profile Screen APIs */
    @GET("/buyer/profile") void getProfile(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<BuyerSummary> callback);

    /**
     * The boolean path value is written into the URL as "true" or "false", so this GET changes the
     * preference without a body.
     */
    @GET("/buyer/promotioanlalerts/{preference}") void updatePromotionalAlerts(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("preference") boolean isEnabled, Callback<ApiResponse> callback);

    /**
     * Returns the list of MembershipTier objects with no arguments beyond the shared three.
     */
    @GET("/buyer/memberships") void getMemberships(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<MembershipTier>> callback);

    /**
     * Returns a single ReferralOffer object.
     */
    @GET("/buyer/referraloffer") void getReferralOffer(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<ReferralOffer> callback);

    /**
     * Returns the coupon list; applying a code goes through applyCouponCode instead.
     */
    @GET("/buyer/coupons") void getCoupons(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<Coupon>> callback);
    /* Profile Screen APIs - End */





    /* Address Screen APIs */
    @GET("/buyer/addressbook") void getAddressBook(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<AddressRecord>> callback);
    /**
     * Adding replies with an AddressInfo object, while updating just below replies only with an
     * ApiResponse.
     */
    @POST("/buyer/addaddress") void addAddress(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body AddressInfo addressInfo, Callback<AddressInfo> callback);
    @POST("/buyer/updateaddress") void updateAddress(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body AddressInfo addressInfo, Callback<ApiResponse> callback);
    /**
     * The address id travels in the path of a GET; there is no body.
     */
    @GET("/buyer/deleteaddress/{addr_id}") void deleteAddress(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("addr_id") String addrId, Callback<ApiResponse> callback);
    /**
     * Location history and the address book share the AddressRecord element type.
     */
    @GET("/buyer/locationhistory") void getLocationHistory(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, Callback<List<AddressRecord>> callback);


    /**
     * Uses the same request and reply types as checkAvailability but posts to a different path.
     */
    @POST("/buyer/changelocation") void changeLocation(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body AvailabilityRequest location, Callback<AvailabilityResponse> callback);
    /**
     * The request list is sent as a MeatItemAvailabilityRequest body, and the reply is a plain ApiResponse.
     */
    @POST("/buyer/meatitemavailabilityrequests") void submitMeatItemAvailabilityRequests(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body MeatItemAvailabilityRequest meatItemAvailabilityRequests, Callback<ApiResponse> callback);
    /**
     * The body is AddressDetails, and the reply is typed as an org.json JSONObject rather than a
     * model class, so how it is filled depends on the adapter's converter.
     */
    @POST("/buyer/submitavailabilityrequest") void submitAvailabilityRequest(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Body AddressDetails request, Callback<JSONObject> callback);
    /* Address Screen APIs - End */





    /* Skipped APIs */
    @GET("/buyer/meatitemprefs/{meat_item_id}") void getMeatItemPrefs(@Query("i") String udid, @Query("appVersion") int version, @Query("accessToken") String accessToken, @Path("meat_item_id") String meatItemId, Callback<ItemDetails> callback);
    // Skipped APIs - End

}
