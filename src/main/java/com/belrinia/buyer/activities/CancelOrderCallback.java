/*
 * Handles the reply to a whole-order cancellation from the activity's cancelOrder. After closing
 * the loading dialog, success sends a cancel event and shows a success dialog that reloads the
 * order when closed. A message equal to Error, in any case, offers a retry with the stored reason.
 * Any other failure shows the server's message.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.StatusCallback;

class CancelOrderCallback implements StatusCallback {
    final OrderDetailsActivity activity;
    final String reason;

    CancelOrderCallback(OrderDetailsActivity activity, String reason) {
        this.activity = activity;
        this.reason = reason;
    }

    @Override
    public void onStatus(boolean status, int code, String message) {
        this.activity.dismissLoadingDialog();

        if (status) {
            this.activity.getAnalyticsTracker().sendCancelOrder(this.activity.order);
            this.activity.showInfoDialog(false, "Success", ("Your order has been cancelled." + (this.activity.order.getOnlinePaymentAmount() > 0.0d ? " If you have made an online payment, a refund will be processed shortly and may take 3-5 business days to reflect in your account." : "")), new CancelOrderDismissListener(this));
        } else if (message.equalsIgnoreCase("Error")) {
            this.activity.showConfirmDialog(false, "Failure", "Something went wrong while cancelling order.\nPlease try again!", "CANCEL", "RETRY", new CancelOrderRetryListener(this));
        } else {
            this.activity.showInfo("Sorry, cancel failed", message);
        }
    }
}
