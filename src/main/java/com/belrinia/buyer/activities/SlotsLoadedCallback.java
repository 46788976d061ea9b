/*
 * Passes the slot list for one date to showDeliverySlots, or offers a retry snackbar on failure.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.model.TimeSlot;

import java.util.List;

class SlotsLoadedCallback implements GeneralApi.SlotsCallback {

    final SlotLoadCallback callback;

    SlotsLoadedCallback(SlotLoadCallback callback){
        this.callback = callback;
    }

    @Override
    public void onResult(boolean status, int httpStatusCode, String message, String reqDate, List<TimeSlot> slots) {

        // A reply for a date other than the one held is dropped without closing the dialog, so an
        // older request's reply does not show slots for the wrong day.
        if(DateUtils.compareDateStrings(callback.date, reqDate) == 0) {
            callback.activity.dismissLoadingDialog();
            if (status) {
                callback.activity.showDeliverySlots(callback.date, slots);
            } else {
                callback.activity.showSnackbarAction("Something went wrong while loading slots, please try again!", "RETRY", new RetrySlotsAction(this));
            }
        }
    }
}
