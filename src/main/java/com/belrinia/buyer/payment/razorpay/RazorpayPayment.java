/*
 * Runs a Razorpay payment for a single order, a group of orders or an outstanding amount. A pay
 * method stores orderType, the PaymentOrder and the Callback in fields. startPayment gets a
 * gateway order id from the payment API if the order lacks one. fetchGatewayOrder then asks the
 * server to create a Razorpay order for that type, except for outstanding payments, and
 * openCheckout opens the Razorpay sheet. A successful checkout is captured on the server through
 * verifyPayment before the Callback hears of success, and each failing server step offers a RETRY
 * dialog that repeats only that step.
 */
package com.belrinia.buyer.payment.razorpay;

import android.util.Log;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.api.PaymentApi;
import com.belrinia.buyer.api.model.CreateRazorpayOrderRequest;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.payment.order.PaymentOrder;
import com.razorpay.PaymentData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RazorpayPayment {

    /**
     * Type strings compared against orderType; except for outstanding, the chosen one is passed to
     * createRazorpayOrder as the order type.
     */
    String singleOrderType = "order";
    String groupOrderType = "grouped_order";
    String outstandingOrderType = "outstanding";

    /**
     * Set by each pay method before startPayment, because fetchGatewayOrder reads it.
     */
    String orderType;
    BuyerBaseActivity activity;
    PaymentOrder order;
    Callback callback;


    public RazorpayPayment(BuyerBaseActivity activity) {
        this.activity = activity;
    }


    // Verify

    final void verifyPayment(final String razorpayPaymentId) {

        activity.showLoading("Processing payment...");

        // Rounding handles binary fractions: 1.15 * 100 evaluates to 114.99999999999999, which
        // Math.round turns into 115, while a cast would give 114.
        double amountInPaise = Math.round(order.getAmount() * 100);
        // Sends the Razorpay payment id and the paise amount of the current order for capture;
        // VerifyListener handles the result.
        activity.getApiService().getPaymentApi().capturePayment(razorpayPaymentId, amountInPaise, new VerifyListener(this, razorpayPaymentId));
    }
    /**
     * A static nested class with explicit references to the payment and the payment id, so the
     * retry path can call verifyPayment again with the same id.
     */
    static class VerifyListener implements StatusCallback {

        final RazorpayPayment payment;
        final String paymentId;

        VerifyListener(RazorpayPayment payment, String paymentId) {
            this.payment = payment;
            this.paymentId = paymentId;
        }

        @Override
        public void onStatus(boolean isSuccess, int statusCode, String message) {

            // The loading dialog opened by verifyPayment is closed before either outcome is
            // handled.
            payment.activity.dismissLoadingDialog();
            if(isSuccess) {
                if(payment.callback!=null) {
                    // Success reports the fixed code 7, the rupee amount, the gateway order id and
                    // the captured Razorpay payment id.
                    payment.callback.onPaymentSuccess("Success", 7, payment.order.getAmount(), payment.order.getGatewayOrderId(), paymentId);
                }
            }
            else {
                // A failed capture does not call onPaymentFailure; it only offers a retry dialog.
                payment.activity.showConfirmDialog(false, "Failure!", "Something went wrong while processing payment.\nPlease try again!", "CANCEL", "RETRY", new VerifyRetryListener(this));
            }
        }

        static class VerifyRetryListener implements ButtonCallback {

            final VerifyListener verifyListener;

            VerifyRetryListener(VerifyListener verifyListener) {
                this.verifyListener = verifyListener;
            }

            @Override
            public void onButtonClick(int button, String label) {
                if(label.equalsIgnoreCase("RETRY")) {
                    // Repeats only the capture with the stored payment id; the checkout is not
                    // reopened.
                    verifyListener.payment.verifyPayment(verifyListener.paymentId);
                }
            }
        }
    }

    // Pay

    private void startPayment() {
        // An existing gateway id skips getTransactionId and goes to fetchGatewayOrder, which then
        // shows its own loading dialog.
        if(order.getGatewayOrderId()!=null && order.getGatewayOrderId().length()>0) {
            fetchGatewayOrder(true);
        }
        else {
            activity.showLoading("Initiating payment, wait...");
            activity.getApiService().getPaymentApi().getTransactionId(new StatusCallback() {
                @Override
                public void onStatus(boolean isSuccess, int statusCode, String message) {
                    // On success the loading dialog stays open, and the new id, delivered in
                    // message, is stored before fetchGatewayOrder continues without opening a
                    // second dialog. On failure the dialog is closed before the retry prompt.
                    if (isSuccess) {
                        order.setGatewayOrderId(message);
                        startPaymentSilently();
                    }
                    else {
                        activity.dismissLoadingDialog();
                        activity.showConfirmDialog(false, "Failure!", "Something went wrong while initiating payment.\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                            @Override
                            public void onButtonClick(int button, String label) {
                                if(label.equalsIgnoreCase("RETRY")) {
                                    startPayment();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    // No loading dialog shown here since already shown in above method
    private void startPaymentSilently() {
        fetchGatewayOrder(false);
    }

    private void fetchGatewayOrder(boolean showLoadingDialog) {
        // Outstanding payments skip server order creation: the dialog is closed and the checkout
        // opens with a null order_id.
        if(orderType.equalsIgnoreCase(outstandingOrderType)) {
            activity.dismissLoadingDialog();
            openCheckout(null);
        }
        else {
            if(showLoadingDialog)
                activity.showLoading("Initiating payment, wait...");

            // The request carries the group order id, the amount in paise, currency INR and a true
            // flag; an amount of 250.5 becomes 25050 paise.
            CreateRazorpayOrderRequest createOrderRequest = new CreateRazorpayOrderRequest(order.getGroupOrderId(), Math.round(order.getAmount() * 100), "INR", true);    // Converting rupees to paise

            activity.getApiService().getPaymentApi().createRazorpayOrder(orderType, createOrderRequest, new PaymentApi.PaymentIdCallback() {
                @Override
                public void onResult(boolean isSuccess, int statusCode, String errorMessage, String paymentOrderId) {
                    activity.dismissLoadingDialog();
                    if (isSuccess)
                        openCheckout(paymentOrderId);
                    else {
                        activity.showConfirmDialog(false, "Failure!", "Something went wrong while initiating payment.\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                            @Override
                            public void onButtonClick(int button, String label) {
                                if (label.equalsIgnoreCase("RETRY")) {
                                    // Retry repeats only the order creation, with its own dialog,
                                    // and reuses the gateway id already on the order.
                                    fetchGatewayOrder(true);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void openCheckout(String paymentOrderId) {
        try {
            // A new checkout is built for each attempt, with its listener attached before open so
            // neither result is dropped.
            final RazorpayCheckout checkout = new RazorpayCheckout();
            checkout.setListener(new RazorpayCheckout.PaymentResultListener() {

                @Override
                public void onPaymentSucceeded(String paymentId) {

                    Log.d("ExampleFoodsLogs", "{RAZORPAY} , Payment success, pID: "+paymentId);
                    // A checkout success is not final; verifyPayment must still capture the
                    // payment before the callback is told.
                    verifyPayment(paymentId);
                }

                @Override
                public void onPaymentErrored(int code, String errorMessage) {

                    Log.d("ExampleFoodsLogs", "{RAZORPAY} , Payment failed, sC: "+code+"Msg: "+errorMessage);
                    // Checkout errors report a fixed Failed message; the SDK's code and text go
                    // only to the debug log.
                    if(callback!=null) {
                        callback.onPaymentFailure("Failed", order.getAmount(), null);
                    }
                }
            });

            JSONObject payeeObj = new JSONObject();
            payeeObj.put("contact", order.getMobile());
            payeeObj.put("email", order.getEmail());
            payeeObj.put("name", order.getName());

            JSONObject noteObj = new JSONObject();
            // The notes attach the app package, buyer id, device id and, as txnid, the gateway
            // order id to the Razorpay payment.
            noteObj.put("udf1", activity.getPackageName());
            noteObj.put("udf2", activity.preferences.getBuyerId());
            noteObj.put("udf3", activity.getUniqueDeviceId());
            noteObj.put("txnid", order.getGatewayOrderId());

            // Lists paytm as an external wallet under the checkout's external key.
            JSONArray walletsArray = new JSONArray();
            walletsArray.put("paytm");

            JSONObject walletsObject = new JSONObject();
            walletsObject.put("wallets", walletsArray);

            JSONObject checkoutObj = new JSONObject();
            checkoutObj.put("name", "EXAMPLE FOODS");
            checkoutObj.put("description", "For Example Foods Company");

            checkoutObj.put("image", "http://www.shop.example/images/logo.png");
            checkoutObj.put("order_id", paymentOrderId);
            checkoutObj.put("currency", "INR");
            // The same rounded paise value as the server order and the capture, so all three
            // amounts match.
            checkoutObj.put("amount", Math.round(order.getAmount()*100)); // amount in the subunits of currency
            checkoutObj.put("prefill", payeeObj);
            checkoutObj.put("notes", noteObj);
            checkoutObj.put("external", walletsObject);

            checkout.setImage(R.mipmap.ic_launcher);
            checkout.open(activity, checkoutObj);
        }
        catch (Exception e) {
            // Any exception while building the JSON or opening the checkout shows a toast and
            // reports failure through the callback.
            activity.showToast("Payment exception");
            if(callback!=null)
                callback.onPaymentFailure("Failed", order.getAmount(), null);
        }
    }


    /**
     * Forwards a wallet choice with the current amount only when a callback, an order and a wallet
     * name are all present; paymentData is not used.
     */
    public void onExternalWalletSelected(String walletName, PaymentData paymentData) {

        if(callback!=null && order!=null) {
            if(walletName!=null)
                callback.onExternalWalletSelected(walletName, order.getAmount());
        }
    }


    // Start Payments

    public void  payGroupOrder(List<Order> orders, Callback callback) {
        // Sums the COD amounts of every order, so 100 and 150.5 give 250.5. Customer details and
        // the group id come from the first order only, so an empty list fails at orders.get(0).
        double codAmount = 0;
        for(int o=0; o<orders.size(); o++)
            codAmount += orders.get(o).getCODAmount();

        this.orderType = groupOrderType;

        PaymentOrder paymentOrder = new PaymentOrder(orders.get(0));
        paymentOrder.setGroupOrderId(orders.get(0).getGroupOrderID());
        paymentOrder.setAmount(codAmount);

        this.order = paymentOrder;
        this.callback = callback;

        startPayment();
    }

    /**
     * The given amount replaces the 0 left by the PaymentOrder(Order) constructor.
     */
    public void payOrder(Order order, double amount, Callback callback) {
        this.orderType = singleOrderType;

        PaymentOrder paymentOrder = new PaymentOrder(order);
        paymentOrder.setAmount(amount);

        this.order = paymentOrder;
        this.callback = callback;

        startPayment();
    }

    /**
     * Uses the PaymentOrder as given. If it already has a gateway id, startPayment goes straight
     * to fetchGatewayOrder, which for this type opens the checkout without creating a server
     * order.
     */
    public void payOutstandingOrder(PaymentOrder order, Callback callback) {
        this.orderType = outstandingOrderType;
        this.order = order;
        this.callback = callback;

        startPayment();
    }


    public interface Callback {
        void onPaymentSuccess(String message, int payment_id, double pricePayable, String gatewayOrderId, String paymentId);
        void onExternalWalletSelected(String walletName, double amount);
        void onPaymentFailure(String errorMessage, double pricePayable, String state);
        void onPaymentCancel();
    }
}
