/*
 * Handles the server's reply after processPayment posts an online payment record. It closes the
 * loading dialog, then on success shows a toast and reloads the order. On failure it offers a
 * retry that posts the same record again.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.api.model.PaymentRecord;

class PaymentCallback implements StatusCallback {
    final OrderDetailsActivity activity;
    final PaymentRecord paymentRecord;

    PaymentCallback(OrderDetailsActivity activity, PaymentRecord paymentRecord) {
        this.activity = activity;
        this.paymentRecord = paymentRecord;
    }

    @Override
    public void onStatus(boolean status, int code, String message) {
        activity.dismissLoadingDialog();

        if(status) {
            activity.showToast("Payment successfull");
            activity.loadOrderDetails();
        }
        else {
            activity.showConfirmDialog(false, "Failure!", "Something went wrong while processing payment.\nPlease try again!", "CANCEL", "RETRY", new PaymentRetryListener(this));
        }
    }
}
