/*
 * Adapts the Razorpay Checkout by overriding its onSuccess and onError hooks and forwarding each
 * to one optional PaymentResultListener. Without a listener, results are dropped, so set the
 * listener before opening the checkout.
 */
package com.belrinia.buyer.payment.razorpay;

import com.razorpay.Checkout;

public class RazorpayCheckout extends Checkout {

    public static interface PaymentResultListener {
        void onPaymentSucceeded(String pID);

        void onPaymentErrored(int code, String description);
    }


    PaymentResultListener listener;


    public void setListener(PaymentResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int code, String description) {
        if(listener!=null)
            listener.onPaymentErrored(code, description);
    }

    @Override
    public void onSuccess(String paymentId) {
        if(listener!=null)
            listener.onPaymentSucceeded(paymentId);
    }
}
