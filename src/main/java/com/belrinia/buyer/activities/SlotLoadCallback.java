/*
 * Receives the stock check for one date. It stores the stock limit on the activity, confirms the
 * date can supply the item's minimum weight, and then requests that date's slots through
 * SlotsLoadedCallback. Failures close the loading dialog and show either the check's message or a
 * retry snackbar. The held date is reused by loadSlots, the retry, and the reply check downstream.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.p.ApiResult;
import com.belrinia.buyer.api.StockApi;
import com.belrinia.buyer.api.model.SlotsRequest;
import com.belrinia.buyer.model.StockLimit;

class SlotLoadCallback implements StockApi.StockCallback {

    final AddorEditCartItemActivity activity;
    final String date;

    SlotLoadCallback(AddorEditCartItemActivity activity, String date){
        this.activity = activity;
        this.date = date;
    }

    @Override
    public void onResult(boolean status, int httpStatusCode, String message, StockLimit stockAvailability) {

        if (status) {
            // Stored before the check, so the next binding in Add mode limits quantities and dates
            // by it.
            activity.stockAvailability = stockAvailability;
            ApiResult<String> outOfStockCheck = stockAvailability.isAvailableForDate(date, activity.warehouseMeatItem.getMeatItemDetais().getMinimumWeightToAddToCart());
            if (outOfStockCheck.getStatus()) {
                loadSlots(false);
            }
            else {
                activity.dismissLoadingDialog();
                activity.showErrorMessage(outOfStockCheck.getMessage());
            }
        } else {
            activity.dismissLoadingDialog();
            activity.showSnackbarAction("Something went wrong while checking stock availability, please try again!", "RETRY", new RetrySlotLoadAction(this));
        }
    }

    final void loadSlots(boolean showDialog){

        SlotsRequest request = new SlotsRequest(activity.warehouseMeatItem.getCategoryID(), activity.warehouseMeatItem.getID(), activity.warehouseMeatItem.getMeatItemID());

        // The first call reuses the dialog already opened by loadSlotsForDate; only a retry opens
        // a new one.
        if(showDialog) {
            activity.showLoading("Loading slots for " + date);
        }
        activity.getApiService().getGeneralApi().getSlotsForDate(date, request, new SlotsLoadedCallback(this));
    }
}
