/*
 * Snackbar retry that calls addItemToCart again with the slot id and display text of the failed
 * AddToCartCallback.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class RetryAddToCartAction implements ActionCallback {

    final AddToCartCallback addToCartCallback;

    RetryAddToCartAction(AddToCartCallback addToCartCallback){
        this.addToCartCallback = addToCartCallback;
    }

    @Override
    public void onAction() {
        addToCartCallback.activity.addItemToCart(addToCartCallback.slotId, addToCartCallback.displayText);
    }
}
