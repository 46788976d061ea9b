/*
 * Handles the cart update reply. On success it copies the server's date, hash and total, plus the
 * current selections and quantity, into the activity's cartItem. It then stores the prefill date
 * and finishes with RESULT_OK. On failure it reports the HTTP status and offers a retry.
 */
package com.belrinia.buyer.activities;

import android.app.Activity;
import android.content.Intent;

import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.api.CartApi;
import com.belrinia.buyer.model.PriceSummary;

class UpdateCartCallback implements CartApi.UpdateCartItemListener {

    final AddorEditCartItemActivity activity;
    final String displayText;
    final String slotId;

    UpdateCartCallback(AddorEditCartItemActivity activity, String displayText, String slotId){
        this.activity = activity;
        this.displayText = displayText;
        this.slotId = slotId;
    }

    @Override
    public void onResult(boolean status, int httpStatusCode, String message, String hash, String deliverByDate, double total, PriceSummary priceSummary) {

        activity.dismissLoadingDialog();

        if(status){
            activity.cartItem.setDeliveryByDate(deliverByDate);
            // Selections are read from the rows at reply time, so they reflect the screen as it is
            // then.
            activity.cartItem.setSelectedAttributes(activity.getSelectedAttributes());
            activity.cartItem.setWeight(activity.quantityMultiplier);
            activity.cartItem.setHash(hash);
            activity.cartItem.setTotal(total);

            activity.preferences.setMeatItemPrefillDate(DateUtils.formatDate(displayText));

            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
        else{
            activity.handleHttpError(httpStatusCode);

            activity.showSnackbarAction("Unable to update item, try again!", "RETRY", new RetryUpdateCartAction(this));
        }
    }
}
