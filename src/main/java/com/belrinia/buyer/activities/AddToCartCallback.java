/*
 * Handles the reply to an add-to-cart request. On success it updates the stored cart count and
 * prefill date, then finishes the screen with result code 12 and message extras. On failure it
 * reports the HTTP status and either offers a retry or shows the server's message. The display
 * text and slot id are kept so RetryAddToCartAction can resend the same request.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;

import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.api.CartApi;

class AddToCartCallback implements CartApi.AddToCartListener {

    final AddorEditCartItemActivity activity;
    final String displayText;
    final String slotId;

    AddToCartCallback(AddorEditCartItemActivity activity, String displayText, String slotId){
        this.activity = activity;
        this.displayText = displayText;
        this.slotId = slotId;
    }

    @Override
    public void onResult(boolean status, int httpStatusCode, String message, boolean prevExistingItem) {

        activity.dismissLoadingDialog();

        if(status){

            // The count grows only when the server says the item was not already in the cart.
            if(prevExistingItem == false){
                activity.preferences.setCartCount(activity.preferences.getCartCount() + 1);
            }
            // This date becomes the default in bindMeatItemDetails whenever no cart date exists.
            activity.preferences.setMeatItemPrefillDate(DateUtils.formatDate(displayText));


            Intent intent = new Intent();
            intent.putExtra("status", true);
            intent.putExtra("cartMessage", message);
            intent.putExtra("displayMessage", activity.warehouseMeatItem.getMeatItemDetais().getName()+" added to your basket.");

            activity.setResult(12, intent);
            activity.finish();
        }
        else{

            activity.handleHttpError(httpStatusCode);


            if(message==null || message.length()==0) {
                activity.showSnackbarAction("Unable to add item.", "RETRY", new RetryAddToCartAction(this));
            }
            else{
                activity.showInfo("Failure", message);
            }
        }
    }
}
