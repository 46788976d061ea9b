/*
 * Handles the server's answer after an online payment of the outstanding balance is recorded. It
 * closes the progress message, then either reloads the profile or offers a retry dialog that
 * resends the same payment record.
 */
package com.belrinia.buyer.fragments;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.api.model.PaymentRecord;

class PaymentResultListener implements StatusCallback {

    ProfileSummaryFragment fragment;
    PaymentRecord payment;
    PaymentResultListener(ProfileSummaryFragment profileSummaryFragment, PaymentRecord payment) {
        this.fragment = profileSummaryFragment;
        this.payment = payment;
    }

    @Override
    public void onStatus(boolean isSuccess, int statusCode, String message) {

        fragment.dismissMessageDialog();

        if (isSuccess) {

            fragment.showToast("Payment successfull");
            fragment.loadProfile();

        } else {

            // The dialog gets this listener so its RETRY button can reach the same fragment and
            // payment record.
            fragment.showTwoButtonDialog(false, "Failure!", "Something went wrong while processing payment.\nPlease try again!", "CANCEL", "RETRY", new PaymentRetryAction(this));

        }

    }
}
