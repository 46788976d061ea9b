package com.belrinia.buyer.activities;

import com.privaza.common.places.GooglePlacesClient;
import com.privaza.common.p.PostalAddress;
import com.google.android.gms.maps.model.LatLng;

/**
 * Handles the reverse lookup by LatLng. The loading dialog is dismissed either way. On success the
 * address is given the stored place name and delivered. On failure a RETRY snackbar is offered.
 */
class PlaceDetailsCallback implements GooglePlacesClient.PlaceDetailsCallback {
    final PlaceSearchActivity activity;
    final String placeName;
    final LatLng location;

    PlaceDetailsCallback(PlaceSearchActivity activity,String placeName, LatLng location) {
        this.activity = activity;
        this.placeName = placeName;
        this.location = location;
    }

    @Override
    public void onPlaceDetails(boolean status, int statusCode, LatLng location, String placeId, PostalAddress locationAddress) {
        // set place name & lat,lon to selectedLocation
        if( status ) {
            activity.dismissLoadingDialog();
            locationAddress.setFullName(placeName);
            locationAddress.setLatitude(locationAddress.getLatitude());
            locationAddress.setLongtitude(locationAddress.getLongtitude());
            activity.deliverLocation(locationAddress);
        }
        else{
            activity.dismissLoadingDialog();
            activity.showSnackbarAction("Unable to Fetch Place Details!", "RETRY", new RetryFetchListener(this));
        }

    }
}
