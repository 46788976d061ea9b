package com.belrinia.buyer.activities;

import com.privaza.common.callback.ErrorCallback;

/**
 * On "RETRY", the cancel call is repeated with the same item, reason and skipCheck, without
 * rechecking.
 */
class CancelItemRetryResultListener implements ErrorCallback {
    final CancelItemResultCallback parent;

    CancelItemRetryResultListener(CancelItemResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (errorMessage.equalsIgnoreCase("RETRY")) {
            this.parent.activity.cancelOrderItem(this.parent.skipCheck, this.parent.item, this.parent.reason);
        }
    }
}
