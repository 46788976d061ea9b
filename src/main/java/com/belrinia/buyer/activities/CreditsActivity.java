package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.belrinia.buyer.R;

/**
 * Shows the credits for the libraries and services the app is built with. Opened from Settings.
 */
public class CreditsActivity extends BuyerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        getAnalyticsTracker().sendScreen("Credits");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
