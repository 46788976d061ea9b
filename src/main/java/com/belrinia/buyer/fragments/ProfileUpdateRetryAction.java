/*
 * Snackbar action that repeats the failed profile update with the same profile and amount, so a
 * successful retry still goes on to checkout.
 */
package com.belrinia.buyer.fragments;

import com.privaza.common.callback.ActionCallback;

class ProfileUpdateRetryAction implements ActionCallback {

    ProfileUpdateListener listener;

    ProfileUpdateRetryAction(ProfileUpdateListener listener){
        this.listener = listener;
    }

    @Override
    public void onAction() {
        listener.fragment.updateProfile(listener.profile, listener.amount);
    }
}
