/*
 * Runs when the item-cancelled success dialog is closed and reloads the order, so the screen shows
 * the item's new state.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class CancelItemDismissListener implements ActionCallback {
    final CancelItemResultCallback parent;

    CancelItemDismissListener(CancelItemResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onAction() {
        this.parent.activity.loadOrderDetails();
    }
}
