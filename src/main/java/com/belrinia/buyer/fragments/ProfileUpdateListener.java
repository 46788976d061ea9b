/*
 * Handles the result of the profile update made before a payment. On success it copies the new
 * name and email into the fragment's buyerDetails, saves that object to the session, redraws the
 * header and opens checkout for the stored amount. On failure it stops loading and offers a RETRY
 * snackbar that repeats the same update.
 */
package com.belrinia.buyer.fragments;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.api.model.BuyerProfile;

class ProfileUpdateListener implements StatusCallback {

    ProfileSummaryFragment fragment;
    BuyerProfile profile;
    double amount;

    ProfileUpdateListener(ProfileSummaryFragment fragment, BuyerProfile profile, double amount){

        this.fragment = fragment;
        this.profile = profile;
        this.amount = amount;
    }

    @Override
    public void onStatus(boolean isSuccess, int statusCode, String message) {

        fragment.dismissMessageDialog();

        if (isSuccess) {

            fragment.showSnackbarInContainer("Profile updated successfully.");
            // This changes the fragment's shared buyerDetails in place, so the fragment must have
            // loaded details before this runs.
            fragment.buyerDetails.setEmail(profile.getEmail());
            fragment.buyerDetails.setName(profile.getName());
            fragment.sessionManager.saveBuyerDetails(fragment.buyerDetails);

            fragment.showBuyerDetails(fragment.buyerDetails);
            fragment.openRazorpayCheckout(amount);

        } else {
            fragment.stopLoading(statusCode);
            fragment.showSnackbarWithAction("Unable to update profile.Try again!", "RETRY", new ProfileUpdateRetryAction(this));
        }

    }


}
