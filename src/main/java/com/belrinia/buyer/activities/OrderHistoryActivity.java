/*
 * Hosts the order list: onCreate sets the layout and places a new OrderHistoryFragment in the
 * ordersListHolder container, and any toolbar item acts as back.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.belrinia.buyer.R;
import com.belrinia.buyer.fragments.OrderHistoryFragment;

public class OrderHistoryActivity extends BuyerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        getAnalyticsTracker().sendScreen("Order History");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Using replace leaves only this new fragment in the container, even if one was already
        // there.
        fragmentTransaction.replace(R.id.ordersListHolder, new OrderHistoryFragment());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
