package com.belrinia.buyer.fragments;

import com.privaza.common.callback.ErrorCallback;

class PaymentRetryAction implements ErrorCallback {

    PaymentResultListener listener;

    PaymentRetryAction(PaymentResultListener listener){
        this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        // Only the "RETRY" choice resubmits the same payment record. Any other choice does
        // nothing.
        if(errorDescription.equalsIgnoreCase("RETRY")){
            listener.fragment.processPayment(listener.payment);
        }
    }
}
