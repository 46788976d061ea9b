package com.belrinia.buyer.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.gson.Gson;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.widgets.vRecyclerView;
import com.privaza.common.widgets.vWrappingLinearLayoutManager;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.PlaceAdapter;
import com.belrinia.buyer.api.AddressBookApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.fragments.SidebarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved addresses and lets the user pick one, pick a point on a map, or edit or delete an
 * entry. With a calling activity, the choice goes back as result code 7 under
 * "deliver_location_json". Without one, availability is checked and home is launched.
 */
public class LocationSelectionActivity extends DrawerActivity implements View.OnClickListener {

    SidebarFragment drawerFragment;

    boolean launchedForResult;

    vRecyclerView addressBookView;
    PlaceAdapter addressBookAdapter;
    Button selectLocationButton;
    int selectedPosition;

    SearchView searchView;
    MenuItem searchMenuItem;
    String searchQuery;
    List<AddressRecord> addresses;

    @Override
    public void onBroadcastReceived(String broadcastType, Intent intent) {
        super.onBroadcastReceived(broadcastType, intent);

        try {
            // A missing "type" extra throws here and the catch absorbs it, so nothing reloads.
            // Only DISPLAY_ADDRESS_BOOK reloads the list.
            String type = intent.getStringExtra("type");
            if (type.equalsIgnoreCase("DISPLAY_ADDRESS_BOOK")) {
                loadAddresses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        loadAddresses();
    }

    @Override
    public void reloadData() {
        super.reloadData();

        loadAddresses();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 and result code 7 both come from the map picker started in onClick. A
        // caller gets the map result forwarded unchanged. Otherwise the address JSON is parsed and
        // checked like a saved address.
        if(requestCode == 7 && resultCode == 7){
            try {
                if(getCallingActivity() != null) {
                    setResult(7, data);
                    finish();
                }
                else {
                    String jsonPostalAddress = data.getStringExtra("deliver_location_json");
                    PostalAddress postalAddress = new Gson().fromJson(jsonPostalAddress, PostalAddress.class);
                    launchHome(new AddressRecord(postalAddress));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == selectLocationButton) {
            Intent mapLocationSelectionActivity = new Intent(context, MapLocationSelectionActivity.class);
            mapLocationSelectionActivity.putExtra("isForActivityResult", true);
            startActivityForResult(mapLocationSelectionActivity, 7);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        getAnalyticsTracker().sendScreen("Location Selection");
        initViewsWithColor(R.color.white);

        drawerFragment = new SidebarFragment();
        drawerFragment.setSidebarListener(new SidebarFragment.SidebarListener() {
            @Override
            public void onDeliveryLocationSelected(PostalAddress deliverLocation, AvailabilityResponse availabilityResponse) {}
            @Override
            public void onSidebarItemSelected(int newIndex) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.left_drawer, drawerFragment);
        transaction.commit();

        // Internal builds open the drawer on start.
        if(getResources().getString(R.string.app_type).equalsIgnoreCase("internal"))
            openLeftDrawer();


        // Started for a result, the drawer is locked, so the up and back actions only return to
        // the caller.
        launchedForResult = getIntent().getBooleanExtra("isForActivityResult", false);
        if(launchedForResult)
            lockDrawer();

        registerStatusReceiver("LOCATION_SELECTION_RECEIVER");

        selectLocationButton = (Button) findViewById(R.id.selectLocation);
        selectLocationButton.setOnClickListener(this);

        addressBookView = (vRecyclerView) findViewById(R.id.addressBookHolder);
        setupAddressBook();

        // This message stays until loadAddresses runs, which onCreateOptionsMenu starts through
        // onDataLoaded.
        showProgressMessage("Loading address book...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchview, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Collapsing search puts the full list back. Both handlers return true so the item really
        // expands and collapses.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                restoreAddressList();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each call filters the current list. Returning false leaves the SearchView's own
                // handling in place.
                filterAddresses(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) { return false; }
        });

        // Loading starts here, after searchMenuItem is assigned, so showSearchItem has an item to
        // reveal when the addresses arrive.
        onDataLoaded();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search item falls through to super. When started for a result, every other item goes
        // back. Only non-internal builds pass the item to drawerToggle, and a true result consumes
        // it.
        if (id == R.id.action_search) {
        }
        else if(launchedForResult) {
            onBackPressed();
        }
        else if (!getResources().getString(R.string.app_type).equalsIgnoreCase("internal") && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * The loading dialog stays up until AvailabilityCheckCallback dismisses it, or finishes the
     * activity.
     */
    public void launchHome(AddressRecord deliveryAddress) {
        showLoading("Launching home...");

        getApiService().getGeneralApi().checkAvailabilityAtLocation(deliveryAddress.getID(), deliveryAddress.getLatLng(), new AvailabilityCheckCallback(LocationSelectionActivity.this, deliveryAddress));
    }

    public void deleteAddress(int position, AddressRecord address) {
        showLoading("Deleting address, please wait...");

        // The callback keeps the position, so the row removed on success is the one at that
        // position when the request was sent.
        getApiService().getAddressBookApi().deleteFavourite(address.getID(), new AddressDeleteCallback(LocationSelectionActivity.this, position, address));
    }

    public void loadAddresses() {
        showProgressMessage("Loading your addresses...");

        getApiService().getAddressBookApi().getLocationHistory(new AddressBookApi.FavouritesCallback() {
            @Override
            public void onResult(boolean status, int statusCode, List<AddressRecord> items) {
                // An empty result shows a message and keeps both the previous adapter items and
                // addresses.
                if(status) {
                    if(items.size() > 0) {
                        showContent();
                        showSearchItem();
                        addressBookAdapter.replaceItems(items);
                        // addresses is the unfiltered source for filterAddresses and
                        // restoreAddressList.
                        addresses = addressBookAdapter.getItems();
                    }
                    else
                        showErrorMessage("No addresses to show");
                }
                else {
                    handleHttpError(statusCode);
                    showNetworkError(statusCode, "Unable to load your addresses, try again!");
                }
            }
        });
    }



    public void restoreAddressList() {
        // This only acts after a non-empty search. setupAddressBook builds a new, empty adapter,
        // so it must be refilled from addresses.
        if (searchQuery != null && searchQuery.length() > 0) {
            setupAddressBook();

            addressBookAdapter.replaceItems(addresses);

            if (addressBookAdapter.getSize() > 0)
                showContent();
            else
                showErrorMessage("No items");
        }
    }

    public void filterAddresses(String query) {
        // A null or empty query changes nothing and keeps the current list.
        if (query != null && query.length() > 0) {
            searchQuery = query.toLowerCase();

            List<AddressRecord> filteredItems = new ArrayList<>();

            for (int i = 0; i < addresses.size(); i++) {
                // The match is a case-insensitive substring of the full address or the title. For
                // example, "home" matches the title "Home".
                if (addresses.get(i).getFullAddress().toLowerCase().contains(searchQuery) || addresses.get(i).getTitle().toLowerCase().contains(searchQuery))
                    filteredItems.add(addresses.get(i));
            }

            if (filteredItems.size() > 0) {
                addressBookAdapter.replaceItems(filteredItems);
                showContent();
            }
            else
                showErrorMessage("Nothing found for (" + searchQuery+")");
        }
    }

    /**
     * Each call attaches a fresh, empty adapter, so callers must refill it.
     */
    public void setupAddressBook() {
        addressBookView.setLayoutManager(new vWrappingLinearLayoutManager(context));
        addressBookView.setHasFixedSize(false);
        addressBookView.setNestedScrollingEnabled(false);
        addressBookView.setItemAnimator(new DefaultItemAnimator());
        addressBookAdapter = new PlaceAdapter(context, R.layout.view_address_book_item2, new ArrayList<AddressRecord>(), new PlaceAdapter.ItemActionListener() {
            @Override
            public void onMenuClick(int position, View optionsButton) {
                selectedPosition = position;

                PopupMenu popup = new PopupMenu(context, optionsButton);
                popup.getMenuInflater().inflate(R.menu.menu_options, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.action_edit) {

                            Intent addressBookActivity = new Intent(context, FavouriteActivity.class);
                            addressBookActivity.putExtra("mode", "Edit");
                            // The item goes to FavouriteActivity as JSON in "Edit" mode, with
                            // request code 11.
                            addressBookActivity.putExtra("address_book_item_json", new Gson().toJson(addressBookAdapter.getItem(position)));
                            startActivityForResult(addressBookActivity, 11);

                        } else if (item.getItemId() == R.id.action_delete) {

                            deleteAddress(position, addressBookAdapter.getItem(position));
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onItemClick(int position) {
                final AddressRecord address = addressBookAdapter.getItem(position);

                // With a caller, the address is returned without an availability check. Internal
                // builds ask for confirmation first. Others launch home directly.
                if(getCallingActivity() != null) {
                    Intent data = new Intent();
                    data.putExtra("deliver_location_json", new Gson().toJson(new PostalAddress(address)));
                    setResult(7, data);
                    finish();
                }
                else if (getResources().getString(R.string.app_type).equalsIgnoreCase("internal")) {
                    showConfirm("Confirm", Html.fromHtml("Are you sure to continue with selected location <b>" + address.getFullAddress() + "</b>?"), "NO", "YES", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String label) {
                            // The confirm dialog reports the pressed button through label.
                            // Only "YES" continues.
                            if (label.equalsIgnoreCase("YES"))
                                launchHome(address);
                        }
                    });
                }
                else {
                    launchHome(address);
                }
            }
        });
        addressBookView.setAdapter(addressBookAdapter);
    }



    /**
     * Failures here are ignored, for example when the menu has not been created yet.
     */
    public void showSearchItem() {
        try {
            searchMenuItem.setVisible(true);
        } catch (Exception e) {
        }
    }

}
