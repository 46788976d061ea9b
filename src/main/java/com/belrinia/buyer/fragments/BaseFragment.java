/*
 * Buyer-side base for the app's fragments. After the common base sets up, it caches the host as a
 * BuyerBaseActivity and opens the buyer preferences. Its helpers forward API access, analytics,
 * payment, HTTP error handling, logout and mobile registration to that host activity.
 */
package com.belrinia.buyer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.analytics.AnalyticsTracker;
import com.belrinia.buyer.api.ApiFactory;
import com.belrinia.buyer.callbacks.BuyerCallback;
import com.belrinia.buyer.payment.razorpay.RazorpayPayment;
import com.belrinia.buyer.storage.BuyerPrefs;

public class BaseFragment extends com.privaza.common.fragment.BaseFragment {

    // Objects
    BuyerPrefs sessionManager;
    // Other objects
    BuyerBaseActivity activity;
    // Other objects



    // Initialize methods

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context (set by super) and activity are set here, so subclasses may use them only after
        // calling super.onViewCreated.
        activity = (BuyerBaseActivity) getActivity();
        sessionManager = new BuyerPrefs(context);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }




    /**
     * Only status 503 is acted on. Every other code is left to the caller and to stopLoading.
     */
    public void handleServerError(int statusCode) {
        // 503: server under maintenance, restart from the launch screen
        if(statusCode == 503) {
            showMessage("Under maintainance.");
            // makeRestartActivityTask clears the current task and starts LaunchActivity as its new
            // root, so the whole back stack is dropped.
            startActivity(Intent.makeRestartActivityTask(new Intent(context, LaunchActivity.class).getComponent()));
        }
    }

    public void stopLoading(int statusCode) {
        getMainActivity().handleHttpError(statusCode);
    }

    public void logout(String message) {
        getMainActivity().logout(message);
    }


    public ApiFactory getApiService() {
        return getMainActivity().getApiService();
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return getMainActivity().getAnalyticsTracker();
    }




    /**
     * Falls back to getActivity when onViewCreated has not run yet, so the forwarding helpers also
     * work earlier. The host must be a BuyerBaseActivity, or the cast throws.
     */
    public BuyerBaseActivity getMainActivity() {
        if(activity == null)
            activity = (BuyerBaseActivity) getActivity();

        return activity;
    }

    public RazorpayPayment getRazorpayPayment() {
        return getMainActivity().getRazorpayPayment();
    }



    public void startRegisterWithMobile(BuyerCallback listener) {
        getMainActivity().startRegisterWithMobile(listener);
    }


}
