/*
 * Handles the answer to checkAvailabilityAtLocation for one chosen address. A served area has two
 * outcomes: if the activity was launched for a result, the address and the availability response
 * go back as JSON extras with result code 7 and the activity finishes; otherwise both go to
 * loadDataWithCallback. An unserved area shows the no-service dialog. A failed request offers a
 * retry that reruns launchHome with the same address.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;

import com.google.gson.Gson;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;

class AvailabilityCheckCallback implements GeneralApi.LocationCallback {

    final LocationSelectionActivity activity;
    final AddressRecord address;

    AvailabilityCheckCallback(LocationSelectionActivity activity, final AddressRecord address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onResult(boolean status, int statusCode, String message, AvailabilityResponse availabilityResponse) {
        if(status) {

            // availabilityResponse is read only when status is true; the failure branch never
            // touches it.
            if(availabilityResponse.isAvailable()) {

                if(activity.launchedForResult) {
                    Intent data = new Intent();
                    data.putExtra("deliver_location_json", new Gson().toJson(new PostalAddress(address)));
                    data.putExtra("RESPONSE_CHECK_AVAILABILITY_AT_LOCATION", new Gson().toJson(availabilityResponse));
                    // Result code 7 is the same value LocationSelectionActivity uses elsewhere to
                    // pass a picked location back, as in onActivityResult and onItemClick.
                    activity.setResult(7, data);
                    activity.finish();
                }
                else {
                    activity.loadDataWithCallback(address, availabilityResponse);
                }
            }
            else {
                activity.dismissLoadingDialog();

                activity.showNoServiceDialog(address, null);
            }
        }
        else {
            activity.dismissLoadingDialog();

            activity.showSnackbarAction("Something went wrong while checking availability at selected location.", "RETRY", new ActionCallback() {
                @Override
                public void onAction() {
                    activity.launchHome(address);
                }
            });
        }
    }
}
