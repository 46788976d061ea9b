/*
 * Runs the availability check again with the stored activity and address when RETRY is clicked in
 * the error dialog. Other labels are ignored.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ButtonCallback;

class RetryAvailabilityListener implements ButtonCallback {
    final AvailabilityCallback callback;

    RetryAvailabilityListener(AvailabilityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onButtonClick(int button, String label) {
        if (label.equalsIgnoreCase("RETRY")) {
            callback.activity.launchHomeWithLocation(callback.address);
        }
    }
}
