/*
 * Snackbar retry that calls updateCartItem again with the slot id and display text of the failed
 * UpdateCartCallback.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class RetryUpdateCartAction implements ActionCallback {

    final UpdateCartCallback callback;

    RetryUpdateCartAction(UpdateCartCallback callback){
        this.callback = callback;
    }

    @Override
    public void onAction() {
        callback.activity.updateCartItem(callback.slotId, callback.displayText);
    }
}
