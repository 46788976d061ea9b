package com.belrinia.buyer.activities;

import com.privaza.common.callback.ErrorCallback;

/**
 * On "RETRY", the same request is resent, keeping the query text and the selected items.
 */
class AssignSupportRetryListener implements ErrorCallback {
    final AssignSupportCallback parent;

    AssignSupportRetryListener(AssignSupportCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int code, String err) {
        if (err.equalsIgnoreCase("RETRY")) {
            this.parent.activity.assignToCustomerSupport(this.parent.assignToCsRequest);
        }
    }
}
