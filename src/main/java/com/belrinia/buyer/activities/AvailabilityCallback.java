/*
 * Handles the reply of the availability check that launchHomeWithLocation starts for a chosen
 * address. If the service covers it, the activity loads data with the wrapped address and the
 * reply. If not, the no-service dialog opens. If the call fails, a confirm dialog offers RETRY,
 * which runs the check again through RetryAvailabilityListener.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;

class AvailabilityCallback implements GeneralApi.LocationCallback {
    final PlaceSearchActivity activity;
    final PostalAddress address;

    AvailabilityCallback(PlaceSearchActivity activity,PostalAddress address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onResult(boolean status, int statusCode, String error, AvailabilityResponse data) {
        if (status) { // Successfully retrieved has service info

            if (data.isAvailable()) { // HasService info - Service available - loading with callback
                activity.loadDataWithCallback(new AddressRecord(address), data);
            } else { // HasService info - Service not available - launching NoServiceDialog
                activity.dismissLoadingDialog();
                activity.showNoServiceDialog(new AddressRecord(address), null);
            }

        } else { // HasService info call failed
            activity.dismissLoadingDialog();
            // RetryAvailabilityListener acts only when the clicked label is RETRY, so choosing
            // CANCEL does nothing further.
            activity.showConfirmDialog(true, "Error!", "Something went wrong while checking availability at selected location.\n\nPlease try again!", "CANCEL", "RETRY", new RetryAvailabilityListener(this));

        }    }
}
