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
    public void onError(int i, String s) {
        if(listener!=null)
            listener.onPaymentErrored(i, s);
    }

    @Override
    public void onSuccess(String s) {
        if(listener!=null)
            listener.onPaymentSucceeded(s);
    }
}
