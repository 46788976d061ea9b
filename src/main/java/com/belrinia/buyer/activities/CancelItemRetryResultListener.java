/*
 * Handles the buttons of the failed-cancellation dialog: RETRY calls cancelOrderItem directly with
 * the stored skipCheck, item and reason, so the pre-cancel check is not run again.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

class CancelItemRetryResultListener implements ButtonCallback {
    final CancelItemResultCallback parent;

    CancelItemRetryResultListener(CancelItemResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("RETRY")) {
            this.parent.activity.cancelOrderItem(this.parent.skipCheck, this.parent.item, this.parent.reason);
        }
    }
}
