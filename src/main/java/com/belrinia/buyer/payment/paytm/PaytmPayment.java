/*
 * Runs a Paytm payment for one order. A pay method stores the PaymentOrder and the Callback in
 * fields. startPayment makes sure a gateway order id exists, asking the payment API for one when
 * it is missing. launchPaytm then builds the Paytm parameter map and starts the SDK transaction.
 * Every SDK outcome becomes one of the three Callback methods, each guarded by a null check. Each
 * pay call replaces the shared order and callback fields, so one instance serves one payment at a
 * time.
 */
package com.belrinia.buyer.payment.paytm;

import android.os.Bundle;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.payment.order.PaymentOrder;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class PaytmPayment {

    BuyerBaseActivity activity;
    /**
     * Stored buyer profile; in launchPaytm its mobile and email override the order's when they are
     * non-empty.
     */
    BuyerPrefs sessionManager;
    PaymentOrder order;
    Callback callback;


    public PaytmPayment(BuyerBaseActivity activity) {
        this.activity = activity;
        sessionManager = new BuyerPrefs(activity);
    }


    private void startPayment() {
        // An order that already has a gateway id, such as one passed to payExistingOrder, skips
        // the API call and goes straight to Paytm.
        if(order.getGatewayOrderId()!=null && order.getGatewayOrderId().length()>0) {
            launchPaytm();
        }
        else {
            activity.showLoading("Initiating payment, wait...");
            activity.getApiService().getPaymentApi().getTransactionId(new StatusCallback() {
                @Override
                public void onStatus(boolean isSuccess, int statusCode, String errorMessage) {
                    activity.dismissLoadingDialog();
                    if (isSuccess) {
                        // On success the new gateway order id arrives in the errorMessage
                        // argument, despite its name, and is stored on the order before launching.
                        order.setGatewayOrderId(errorMessage);
                        launchPaytm();
                    }
                    else {
                        activity.showConfirmDialog(false, "Failure!", "Something went wrong while initiating payment.\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                            @Override
                            public void onButtonClick(int statusCode, String errorMessage) {
                                // Only the RETRY label restarts the step, with a fresh loading
                                // dialog and API call; any other button returns without calling
                                // the callback.
                                if(errorMessage.equalsIgnoreCase("RETRY")) {
                                    startPayment();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void launchPaytm() {
        // Starts from the order's mobile and switches to the stored session mobile when that is
        // non-null and non-empty; a null or empty stored value keeps the order's.
        String customerId = order.getMobile();
        if(sessionManager.getMobile()!=null && sessionManager.getMobile().length()>0)
            customerId = sessionManager.getMobile();
        String customerEmail = order.getEmail();
        if(sessionManager.getEmail()!=null && sessionManager.getEmail().length()>0)
            customerEmail = sessionManager.getEmail();


        // Picked by the app_mode string resource, matched case-insensitively: development selects
        // the staging service and production selects the production service.
        PaytmPGService service = null;
        if (activity.getString(R.string.app_mode).equalsIgnoreCase("development"))
            service = PaytmPGService.getStagingService();
        else if (activity.getString(R.string.app_mode).equalsIgnoreCase("production"))
            service = PaytmPGService.getProductionService();

        Map<String, String> paramMap = new HashMap<String,String>();
        paramMap.put( "REQUEST_TYPE" , "DEFAULT");
        paramMap.put( "ORDER_ID" , order.getGatewayOrderId());
        paramMap.put( "MID" , activity.getString(R.string.paytm_merchant_id) );
        paramMap.put( "CUST_ID" , customerId);
        // The same chosen mobile is sent as both the customer id and the mobile number.
        paramMap.put( "MOBILE_NO" , customerId);
        paramMap.put( "EMAIL" , customerEmail);
        paramMap.put( "CHANNEL_ID" , "WAP");
        paramMap.put( "INDUSTRY_TYPE_ID" , activity.getString(R.string.paytm_industry_type_id));
        paramMap.put( "WEBSITE" ,		activity.getString(R.string.paytm_website));
        // The amount is sent in rupees as Java's text for a double, so 250 becomes 250.0.
        paramMap.put( "TXN_AMOUNT" , ""+order.getAmount());
        paramMap.put( "THEME", "merchant" );

        PaytmOrder paytmOrder = new PaytmOrder(paramMap);
        // The two URLs from resources are given to the SDK as the checksum generation and checksum
        // verification endpoints.
        PaytmMerchant callbackUrls = new PaytmMerchant(activity.getString(R.string.paytm_checksum_url), activity.getString(R.string.paytm_checksum_verification_url));
        service.initialize(paytmOrder, callbackUrls, null);
        service.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onBackPressedCancelTransaction() {    //Call Backs
                if(callback!=null)
                    callback.onPaymentCancel();
            }
            // Every failure hook reports a fixed message with the amount and a null state; only
            // onTransactionFailure includes Paytm's own message.
            @Override
            public void networkNotAvailable() {
                if(callback!=null)
                    callback.onPaymentFailure("Failure: Network not available", order.getAmount(), null);
            }
            @Override
            public void onErrorLoadingWebPage(int code, String msg, String url) {
                if(callback!=null)
                    callback.onPaymentFailure("Failure: Error loading web page", order.getAmount(), null);
            }
            @Override
            public void clientAuthenticationFailed(String msg) {
                if(callback!=null)
                    callback.onPaymentFailure("Failure: Authentication failed", order.getAmount(), null);
            }
            @Override
            public void onTransactionFailure(String msg, Bundle bundle) {
                if(callback!=null)
                    callback.onPaymentFailure("Failure: "+msg, order.getAmount(), null);
            }
            // Success reports the fixed code 8, the amount, the gateway order id and the TXNID
            // value from Paytm's response bundle.
            @Override
            public void onTransactionSuccess(Bundle bundle) {
                // Success
                if(callback!=null)
                    callback.onPaymentSuccess("Payment success", 8, order.getAmount(), order.getGatewayOrderId(), bundle.getString("TXNID"));
            }
            @Override
            public void someUIErrorOccurred(String errorMessage) {
                if(callback!=null)
                    callback.onPaymentFailure("Failure: Some UI error occurred", order.getAmount(), null);
            }
        });
    }


    // Start Payments

    public void payOrder(Order order, double amount, Callback callback) {
        // The amount is set separately because the PaymentOrder(Order) constructor leaves it at 0.
        PaymentOrder paymentOrder = new PaymentOrder(order);
        paymentOrder.setAmount(amount);

        this.order = paymentOrder;
        this.callback = callback;

        startPayment();
    }

    /**
     * Uses the given PaymentOrder as it is, so a gateway id already on it is reused without a new
     * API call.
     */
    public void payExistingOrder(PaymentOrder order, Callback callback) {
        this.order = order;
        this.callback = callback;

        startPayment();
    }


    /**
     * Results of a payment. Cancel carries no amount, and failure always passes null as the state
     * in this class.
     */
    public interface Callback {
        void onPaymentSuccess(String message, int payment_id, double pricePayable, String gatewayOrderId, String paymentId);
        void onPaymentFailure(String errorMessage, double pricePayable, String state);
        void onPaymentCancel();
    }
}
