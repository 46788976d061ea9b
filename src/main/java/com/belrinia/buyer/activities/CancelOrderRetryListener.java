/*
 * Handles the buttons of the failed-order-cancellation dialog: only a RETRY click, in any case,
 * calls cancelOrder again with the reason kept from the first attempt.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

class CancelOrderRetryListener implements ButtonCallback {
    final CancelOrderCallback parent;

    CancelOrderRetryListener(CancelOrderCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("RETRY")) {
            this.parent.activity.cancelOrder(this.parent.reason);
        }
    }
}
