/*
 * Shows the address book screen. It reads a favourite location from the launching intent as JSON,
 * parses it with Gson, and places an AddressBookFragment built from it in the content view. Any
 * options item tap acts as back.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.privaza.common.p.PostalAddress;
import com.belrinia.buyer.R;
import com.belrinia.buyer.fragments.AddressBookFragment;

import com.google.gson.Gson;

public class AddressBookActivity extends BuyerBaseActivity {

    PostalAddress favouriteLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        getAnalyticsTracker().sendScreen("Address Book");

        // Any exception from a missing or malformed extra is swallowed, so favouriteLocation may
        // be null when handed to the fragment.
        try {
            String favouriteLocationJSON = getIntent().getStringExtra("favourite_location_json");
            favouriteLocation = new Gson().fromJson(favouriteLocationJSON, PostalAddress.class);
        }catch (Exception e){}

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        new AddressBookFragment();
        transaction.replace(R.id.content_view, AddressBookFragment.newInstance(context, true, favouriteLocation));
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen through back handling.
        onBackPressed();
        return true;
    }

}
