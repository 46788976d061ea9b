/*
 * Shows the user's saved favourite addresses as a list and lets the user add, edit and delete
 * them, or pick one and return it to the calling screen. newInstance puts a result flag and an
 * optional offered location into the arguments, and onViewCreated reads them back, builds the list
 * and loads favourites from the address book API. Adding goes either through the map picker
 * (request 7, then FavouriteActivity as request 12) or through the banner for the offered location
 * (request 11). Editing also uses request 11, and selectedPosition links the row menu to the
 * result that returns in onActivityResult.
 */
package com.belrinia.buyer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.widgets.vRecyclerView;
import com.google.gson.Gson;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.FavouriteActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.adapters.PlaceAdapter;
import com.belrinia.buyer.api.AddressBookApi;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.broadcast.ShowcaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AddressBookFragment extends BaseFragment {

    // Views
    vRecyclerView addressBookList;

    // Objects
    PostalAddress favouriteLocation;
    /**
     * Row index recorded when a row is tapped or its menu is opened. An "Edit" result from
     * FavouriteActivity is written back at this index, so it must still point at the edited row
     * when the result arrives.
     */
    int selectedPosition;
    PlaceAdapter adapter;
    PlaceAdapter.ItemActionListener listener;
    /**
     * When true, tapping a row returns that record to the hosting activity. Otherwise the tap does
     * nothing.
     */
    boolean forResult;
    // Views
    FrameLayout addFavouriteInfoLayout;
    TextView locationNameText;
    View addFavouriteButton;

    public AddressBookFragment() {
    }


    /**
     * Gson writes a null favouriteLocation as the JSON text null, which parses back to null in
     * onViewCreated, so passing null hides the add banner. The argument keys here must match,
     * spelling included, the ones read in onViewCreated.
     */
    public static Fragment newInstance(Context context, boolean forResult, PostalAddress favouriteLocation){
        Bundle args = new Bundle();
        args.putBoolean("isForResult", forResult);
        args.putString("faouriteLocationDetails", new Gson().toJson(favouriteLocation));

        return Fragment.instantiate(context, AddressBookFragment.class.getName(), args);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // The arguments must come from newInstance. Without them getArguments returns null and
        // this line throws.
        forResult = getArguments().getBoolean("isForResult");
        favouriteLocation = new Gson().fromJson(getArguments().getString("faouriteLocationDetails"), PostalAddress.class);

        // Create showcase helper
        ShowcaseHelper showcaseHelper = new ShowcaseHelper(getActivity(), "ADDRESS_BOOK_SHOWCASE");

        addFavouriteInfoLayout = view.findViewById(R.id.addFavouriteInfo);
        locationNameText = view.findViewById(R.id.favourite_location_name);
        addFavouriteButton= view.findViewById(R.id.addFavourite);

        // The showcase tip points at the add button, so it is offered only when a location was
        // passed in and the button will be visible.
        if(favouriteLocation != null){
            showcaseHelper.showDefault(addFavouriteButton, "Press here to add this location as a favourite in your address book.", "GOT IT", "ADDRESS_BOOK_SHOWCASE");
        }

        // Setting up views
        addressBookList = (vRecyclerView) view.findViewById(R.id.addressBookHolder);

        // Order matters here. setupRecyclerView creates the adapter that the loadFavourites
        // callback fills. setupAddFavouriteButton uses the three banner views found above.
        setupRecyclerView();
        setupAddFavouriteButton();
        loadFavourites();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_book, container, false);
    }


    // Activity action methods

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Instead of reloading, the refresh action opens the map picker as request 7.
        // onActivityResult then carries the picked point on to FavouriteActivity.
        Intent intent = new Intent(context, MapLocationSelectionActivity.class);
        intent.putExtra("activityTitle", "SELECT FAVOURITE");
        intent.putExtra("isForActivityResult", true);
        intent.putExtra("isForAddFavourite", true);
        startActivityForResult(intent, 7);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // This reloads from the server. loadFavourites appends to whatever the adapter already
        // holds.
        loadFavourites();
    }

    /**
     * This is a two-step flow. Request 7 returns a map location, which is then sent to
     * FavouriteActivity as request 12 (request 11 when it comes from the banner or a row's edit).
     * Both return the saved record with mode "Edit" or "New". Any exception while reading the
     * returned extras is printed and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both FavouriteActivity requests report a saved record with result code 11. Any other
            // code leaves the list untouched.
            if ((requestCode == 11 || requestCode == 12) && resultCode == 11) {
                String mode = data.getStringExtra("mode");
                String itemJson = data.getStringExtra("address_book_item_json");
                AddressRecord addressBookItem = new Gson().fromJson(itemJson, AddressRecord.class);
                // A missing "mode" extra throws here, and the catch below swallows it, leaving the
                // list unchanged.
                if (mode.equalsIgnoreCase("Edit")) {
                    // Replaces the row at selectedPosition, which was recorded when that row's
                    // menu was opened.
                    adapter.updateItem(selectedPosition, addressBookItem);
                    showSnackbarWithAction("Favourite Location (" + addressBookItem.getTitle() + ") Updated.", null, null);
                } else if (mode.equalsIgnoreCase("New")) {
                    adapter.addItem(addressBookItem);
                    showSnackbarWithAction("Favourite Location (" + addressBookItem.getTitle() + ") Saved.", null, null);
                    // Once the offered location is saved (request 11, from the banner), the add
                    // banner is no longer shown.
                    if (requestCode == 11) {
                        addFavouriteInfoLayout.setVisibility(View.GONE);
                        addFavouriteButton.setVisibility(View.GONE);
                    }
                }
                // Runs for either mode, so when a first favourite is added to an empty list, the
                // list replaces the "No favourites" text.
                showContent();
            }

            // Results after selecting address from map to add favourite
            else if (requestCode == 7 && resultCode == 7) {
                String deliverLocationJson = data.getStringExtra("deliver_location_json");

                // A local, so the offered location in favouriteLocation stays for the banner.
                PostalAddress mapLocation = new Gson().fromJson(deliverLocationJson, PostalAddress.class);

                Intent intent = new Intent(context, FavouriteActivity.class);
                intent.putExtra("mode", "New");
                intent.putExtra("address_book_item_json", new Gson().toJson(new AddressRecord(mapLocation)));
                // Request 12 rather than 11, so saving this map-picked favourite leaves the banner
                // for the offered location in place.
                startActivityForResult(intent, 12);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // Support methods

    public void deleteFavourite(final int position, final AddressRecord item){
        // A message stays up until the server answers. The position and item are captured so the
        // retry action can repeat the same request.
        showMessage("Deleting favourite, please wait...");
        getApiService().getAddressBookApi().deleteFavourite(item.getID(), new StatusCallback() {
            @Override
            public void onStatus(boolean status, int statusCode, String message) {
                dismissMessageDialog();
                if(status == true){
                    // Removal uses the position captured when the menu was used, so the row order
                    // must not change while the request is in flight.
                    adapter.removeItem(position);
                    // Other screens are told through a broadcast that the address book changed.
                    new BroadcastSender(context).displayAddressBook();

                    // Deleting the last favourite switches to the empty-state text rather than
                    // showing an empty list.
                    if(adapter.getSize() == 0){
                        showSecondaryText("No Favourites added yet");
                    }
                    else{
                        showContent();
                    }
                    showSnackbarWithAction("Favourite Deleted!", null, null);
                }
                else{
                    // On failure the host activity handles the HTTP status first, then a 503
                    // restarts at the launch screen, and a snackbar offers RETRY, which calls this
                    // method again with the same position and item.
                    stopLoading(statusCode);
                    handleServerError(statusCode);
                    showSnackbarWithAction("Unable to Delete Favourite , try again!", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            deleteFavourite(position, item);
                        }
                    });
                }
            }
        });
    }


    // Load items methods

    public void loadFavourites(){
        // Results are appended to the adapter without clearing it. A successful but empty reply
        // shows the empty-state text instead of the list.
        showLoading("Loading your favourites...");
        getApiService().getAddressBookApi().getFavourites(new AddressBookApi.FavouritesCallback() {
            @Override
            public void onResult(boolean status, int statusCode, List<AddressRecord> favourites) {
                if(status == true){
                    if(favourites.size() > 0) {
                        adapter.addItems(favourites);
                        showContent();
                    }
                    else {
                        showSecondaryText("No favourites added yet");
                    }
                }
                else{
                    // Failure follows the same order as in deleteFavourite and ends with a
                    // network-error view showing the message.
                    stopLoading(statusCode);
                    handleServerError(statusCode);
                    showNetworkError(statusCode, "Unable to load your favourites, try again!");
                }
            }
        });
    }



    // Favourite addition methods

    public void setupRecyclerView(){

        addressBookList.setHasFixedSize(true);
        // A GridLayoutManager with one column lays the rows out as a plain vertical list.
        addressBookList.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false));
        addressBookList.setItemAnimator(new DefaultItemAnimator());

        listener = new PlaceAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {

                // Return the chosen item when opened for a result
                if (forResult == true) {

                    selectedPosition = position;

                    Gson gson = new Gson();
                    // The tapped record is returned as JSON under "address_item_json" with result
                    // code 9, and the host activity is finished so the caller receives it at once.
                    String itemJson = gson.toJson(adapter.getItem(position));

                    Intent intent = new Intent();
                    intent.putExtra("address_item_json", itemJson);
                    getActivity().setResult(9, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onMenuClick(final int position, View view) {

                // The row menu is not shown when the app_type string resource equals "internal",
                // ignoring case, so that build can only view and pick favourites.
                if(!getResources().getString(R.string.app_type).equalsIgnoreCase("internal")) {

                    // Recorded before the menu opens so that an Edit result can later update this
                    // row.
                    selectedPosition = position;
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_options, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.action_edit) {
                                Intent intent = new Intent(context, FavouriteActivity.class);
                                intent.putExtra("mode", "Edit");
                                intent.putExtra("address_book_item_json", new Gson().toJson(adapter.getItem(position)));
                                // Request 11 with mode Edit. The saved record comes back to
                                // onActivityResult and replaces the row at selectedPosition.
                                startActivityForResult(intent, 11);
                            } else if (menuItem.getItemId() == R.id.action_delete) {
                                deleteFavourite(position, adapter.getItem(position));
                            }

                            return true;
                        }
                    });
                }
            }
        };
        // The adapter starts empty and is filled by loadFavourites.
        adapter = new PlaceAdapter(context, R.layout.view_address_book_item1, new ArrayList<AddressRecord>(), listener);
        addressBookList.setAdapter(adapter);
    }

    public void setupAddFavouriteButton(){

        // The banner for the passed-in location shows only when one was given. Otherwise both
        // banner views are hidden.
        if(favouriteLocation != null) {
            addFavouriteInfoLayout.setVisibility(View.VISIBLE);
            addFavouriteButton.setVisibility(View.VISIBLE);

            locationNameText.setText(favouriteLocation.getFullAddress());
            addFavouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same "internal" check as the row menu blocks adding from the banner.
                    if(!getResources().getString(R.string.app_type).equalsIgnoreCase("internal")) {
                        Intent intent = new Intent(context, FavouriteActivity.class);
                        intent.putExtra("mode", "New");
                        intent.putExtra("address_book_item_json", new Gson().toJson(new AddressRecord(favouriteLocation)));
                        // Request 11, so once FavouriteActivity saves the record as New,
                        // onActivityResult hides this banner.
                        startActivityForResult(intent, 11);
                    }
                }
            });
        }
        else{
            addFavouriteInfoLayout.setVisibility(View.GONE);
            addFavouriteButton.setVisibility(View.GONE);
        }
    }
}
