/*
 * Handles the buttons of the failed-payment dialog: a RETRY click calls processPayment again with
 * the stored record, which reposts it without opening the payment gateway again.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

class PaymentRetryListener implements ButtonCallback {
    final PaymentCallback parent;

    PaymentRetryListener(PaymentCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("RETRY")) {
            this.parent.activity.processPayment(this.parent.paymentRecord);
        }
    }
}
