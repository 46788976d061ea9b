package com.belrinia.buyer.activities;

import com.privaza.common.callback.ErrorCallback;

/**
 * On "RETRY", the whole check step is run again with the same item and reason.
 */
class CancelItemRetryListener implements ErrorCallback {
    final CancelItemCallback parent;

    CancelItemRetryListener(CancelItemCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (errorMessage.equalsIgnoreCase("RETRY")) {
            this.parent.activity.cancelItemWithoutReason(this.parent.item, this.parent.reason);
        }
    }
}
