package com.belrinia.buyer.activities;

import com.privaza.common.callback.ErrorCallback;

/**
 * Cancels the item only when "YES" is pressed, skipping the check step.
 */
class CancelItemConfirmListener implements ErrorCallback {
    final CancelItemCallback parent;

    CancelItemConfirmListener(CancelItemCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (errorMessage.equalsIgnoreCase("YES")) {
            this.parent.activity.cancelOrderItem(true, this.parent.item, this.parent.reason);
        }
    }
}
