/*
 * Snackbar retry that fetches the slots again for the same date, this time opening the loading
 * dialog.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.ActionCallback;

class RetrySlotsAction implements ActionCallback {

    final SlotsLoadedCallback slotsLoadedCallback;

    RetrySlotsAction(SlotsLoadedCallback slotsLoadedCallback){
        this.slotsLoadedCallback = slotsLoadedCallback;
    }

    @Override
    public void onAction() {
        slotsLoadedCallback.callback.loadSlots(true);
    }
}
