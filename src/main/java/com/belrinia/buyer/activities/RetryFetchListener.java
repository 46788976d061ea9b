/*
 * Snackbar action that repeats the lookup by LatLng with the saved location and name, and shows
 * the loading dialog again.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class RetryFetchListener implements ActionCallback {
    final PlaceDetailsCallback callback;

    RetryFetchListener(PlaceDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAction() {
        callback.activity.fetchPlaceDetailsByLatLng(true, callback.location, callback.placeName);
    }
}
