/*
 * Button handler for the payment-failure dialog. Only a label equal to RETRY, ignoring case,
 * resends the stored record; any other button does nothing here.
 */
package com.belrinia.buyer.fragments;

import com.privaza.common.callback.ButtonCallback;

class PaymentRetryAction implements ButtonCallback {

    PaymentResultListener listener;

    PaymentRetryAction(PaymentResultListener listener){
        this.listener = listener;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if(label.equalsIgnoreCase("RETRY")){
            listener.fragment.processPayment(listener.payment);
        }
    }
}
