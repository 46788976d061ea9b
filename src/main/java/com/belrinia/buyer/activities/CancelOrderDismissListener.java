/*
 * Reloads the order details when the order-cancelled success dialog is closed, so the new status
 * is shown.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class CancelOrderDismissListener implements ActionCallback {
    final CancelOrderCallback parent;

    CancelOrderDismissListener(CancelOrderCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onAction() {
        this.parent.activity.loadOrderDetails();
    }
}
