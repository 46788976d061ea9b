/*
 * Snackbar retry that restarts the stock check and slot flow for the date held by the failed
 * SlotLoadCallback.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class RetrySlotLoadAction implements ActionCallback {

    final SlotLoadCallback callback;

    RetrySlotLoadAction(SlotLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAction() {
        callback.activity.loadSlotsForDate(callback.date);
    }
}
