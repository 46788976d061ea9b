package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

/**
 * On "RETRY", the whole check step is run again with the same item and reason.
 */
class CancelItemRetryListener implements ButtonCallback {
    final CancelItemCallback parent;

    CancelItemRetryListener(CancelItemCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("RETRY")) {
            this.parent.activity.cancelItemWithoutReason(this.parent.item, this.parent.reason);
        }
    }
}
