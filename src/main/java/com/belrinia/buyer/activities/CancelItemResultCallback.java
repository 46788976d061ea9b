/*
 * Handles the reply to the actual item cancellation that cancelOrderItem sends. It closes the
 * loading dialog, then takes one of three paths: success records the cancel and shows a dialog
 * that reloads the order when closed; a message equal to Error, in any case, offers a retry; any
 * other failure message is shown to the buyer as it arrives.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.model.PlacedOrderItem;

class CancelItemResultCallback implements StatusCallback {
    final OrderDetailsActivity activity;
    final PlacedOrderItem item;
    /**
     * Passed back unchanged on retry, so the retry shows or skips its own loading dialog just as
     * the first attempt did.
     */
    final boolean skipCheck;
    final String reason;

    CancelItemResultCallback(OrderDetailsActivity activity, PlacedOrderItem item, boolean skipCheck, String reason) {
        this.activity = activity;
        this.item = item;
        this.skipCheck = skipCheck;
        this.reason = reason;
    }

    @Override
    public void onStatus(boolean status, int code, String message) {
        this.activity.dismissLoadingDialog();
        if (status) {
            this.activity.getAnalyticsTracker().sendCancelItem(this.activity.orderId, this.item);
            // The refund sentence is added only when the order's online payment amount is above
            // 0.0, so an order paid wholly in cash gets the first sentence alone.
            this.activity.showInfoDialog(false, "Success", "Your order item has been cancelled." + (this.activity.order.getOnlinePaymentAmount() > 0.0d ? " If you have made an online payment, a refund will be processed shortly and may take 3-5 business days to reflect in your account." : ""), new CancelItemDismissListener(this));
        } else if (message.equalsIgnoreCase("Error")) {
            this.activity.showConfirmDialog(false, "Failure", "Something went wrong while cancelling order item.\nPlease try again!", "CANCEL", "RETRY", new CancelItemRetryResultListener(this));
        } else {
            this.activity.showInfo("Sorry, cancel failed", message);
        }
    }
}
