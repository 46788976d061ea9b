package com.belrinia.buyer.activities;

import com.privaza.common.callback.ErrorCallback;

/**
 * On "RETRY", the order cancel is repeated with the same reason.
 */
class CancelOrderRetryListener implements ErrorCallback {
    final CancelOrderCallback parent;

    CancelOrderRetryListener(CancelOrderCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (errorMessage.equalsIgnoreCase("RETRY")) {
            this.parent.activity.cancelOrder(this.parent.reason);
        }
    }
}
