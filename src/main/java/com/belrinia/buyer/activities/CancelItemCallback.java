/*
 * Handles the result of the pre-cancel check that checkAndCancelOrderItem starts. On success it
 * goes straight to cancelOrderItem with skipCheck false, so the check's loading dialog stays open
 * for that call. On failure it closes the loading dialog. Code 500 is treated as a question: the
 * server message is shown with NO and YES buttons. Any other code offers a retry of the check.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.model.PlacedOrderItem;

class CancelItemCallback implements StatusCallback {
    final OrderDetailsActivity activity;
    final PlacedOrderItem item;
    final String reason;

    CancelItemCallback(OrderDetailsActivity activity, PlacedOrderItem item, String reason) {
        this.activity = activity;
        this.item = item;
        this.reason = reason;
    }

    @Override
    public void onStatus(boolean status, int code, String message) {
        if (status) {
            activity.cancelOrderItem(false, this.item, this.reason);
        } else {
            activity.dismissLoadingDialog();
            if (code == 500) {
                activity.showConfirmDialog(false, "Confirm", message, "NO", "YES", new CancelItemConfirmListener(this));
            } else {
                activity.showConfirmDialog(false, "Failure", "Something went wrong while canceling order item. Please try again!", "CANCEL", "RETRY", new CancelItemRetryListener(this));
            }
        }
    }
}
