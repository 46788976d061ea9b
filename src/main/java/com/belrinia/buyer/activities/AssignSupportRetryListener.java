/*
 * Handles the buttons of the AssignSupportCallback failure dialog: only a RETRY label, in any
 * case, resends the stored request through the activity, and any other button does nothing.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

class AssignSupportRetryListener implements ButtonCallback {
    final AssignSupportCallback parent;

    AssignSupportRetryListener(AssignSupportCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("RETRY")) {
            this.parent.activity.assignToCustomerSupport(this.parent.assignToCsRequest);
        }
    }
}
