/*
 * Handles the server's reply to a request from OrderDetailsActivity.assignToCustomerSupport. It
 * first closes the loading dialog. On success it logs an analytics event, shows a toast and
 * reloads the order. On failure it logs a failure event and shows a dialog whose RETRY button
 * resends the same request.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.api.model.AssignToCsRequest;

class AssignSupportCallback implements StatusCallback {
    final OrderDetailsActivity activity;
    /**
     * Kept so that a retry can send this exact request again.
     */
    final AssignToCsRequest assignToCsRequest;

    AssignSupportCallback(OrderDetailsActivity activity, AssignToCsRequest assignToCsRequest) {
        this.activity = activity;
        this.assignToCsRequest = assignToCsRequest;
    }

    @Override
    public void onStatus(boolean status, int code, String message) {
        this.activity.dismissLoadingDialog();

        if (status) {
            this.activity.getAnalyticsTracker().sendEvent(true, "Customer Support", "Assign to customer support", "Success");
            this.activity.showToast("Assigned to customer support successfully");
            this.activity.loadOrderDetails();
            return;
        }

        this.activity.getAnalyticsTracker().sendEvent(true, "Customer Support", "Assign to customer support", "Failure");
        this.activity.showConfirmDialog(false, "Failure", "Something went wrong while assigning to customer support.\nPlease try again!", "CANCEL", "RETRY", new AssignSupportRetryListener(this));
    }
}
