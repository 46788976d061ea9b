/*
 * Answers the code-500 question from CancelItemCallback: YES cancels the item with skipCheck true,
 * so cancelOrderItem shows a new loading dialog, and NO does nothing.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

class CancelItemConfirmListener implements ButtonCallback {
    final CancelItemCallback parent;

    CancelItemConfirmListener(CancelItemCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("YES")) {
            this.parent.activity.cancelOrderItem(true, this.parent.item, this.parent.reason);
        }
    }
}
