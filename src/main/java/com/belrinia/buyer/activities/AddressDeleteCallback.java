/*
 * Handles the server's answer to an address deletion started by
 * LocationSelectionActivity.deleteAddress. It hides the loading dialog first in both cases. On
 * success it removes the row at the stored position from the adapter and the first entry with the
 * same ID from activity.addresses. On failure it reports the HTTP status and offers a retry that
 * reruns deleteAddress with the same position and address.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;

class AddressDeleteCallback implements StatusCallback {

    final LocationSelectionActivity activity;
    final int position;
    final AddressRecord address;

    AddressDeleteCallback(LocationSelectionActivity activity, final int position, final AddressRecord address) {
        this.activity = activity;
        this.position = position;
        this.address = address;
    }

    @Override
    public void onStatus(boolean status, int statusCode, String message) {
        activity.dismissLoadingDialog();

        if (status) {

            // The row is removed by position but activity.addresses is searched by ID, because
            // during a search the adapter may show a filtered list whose positions differ from the
            // full list.
            activity.addressBookAdapter.removeItem(position);
            for (int i = 0; i < activity.addresses.size(); i++) {
                if (activity.addresses.get(i).getID().equals(address.getID())) {
                    activity.addresses.remove(i);
                    break;
                }
            }

            // Once the adapter's item count is zero after the removal, setHasLocationHistory(false) is set.
            if (activity.addressBookAdapter.getItemCount() == 0)
                activity.preferences.setHasLocationHistory(false);

            activity.showSnackbarAction("Address deleted successfully", null, null);
        }
        else {
            activity.handleHttpError(statusCode);

            activity.showSnackbarAction("Unable to delete address , try again!", "RETRY", new ActionCallback() {
                @Override
                public void onAction() {
                    activity.deleteAddress(position, address);
                }
            });
        }
    }
}
