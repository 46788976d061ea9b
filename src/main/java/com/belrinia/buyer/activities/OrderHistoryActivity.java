package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.l;

import com.belrinia.buyer.R;
import com.belrinia.buyer.fragments.OrderHistoryFragment;

/**
 * Screen whose ordersListHolder receives a new OrderHistoryFragment when it is created. Its up
 * button behaves as back.
 */
public class OrderHistoryActivity extends BuyerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        getDataManager().g("Order History");

        l fragmentTransaction = q().a();
        fragmentTransaction.m(R.id.ordersListHolder, new OrderHistoryFragment());
        fragmentTransaction.f();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
