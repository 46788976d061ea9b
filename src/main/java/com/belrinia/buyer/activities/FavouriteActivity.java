/*
 * Shows one saved address, passed in as JSON, and lets the user edit its title, premise, second
 * sublocality and landmark before saving it to the server as a new or updated favourite. The
 * record is decoded in onCreate, but the fields are filled only once the map is ready, where a
 * fixed marker shows the stored location. Saving copies the edited text into that same record,
 * then sends it through updateFavourite when mode is "Edit" or addFavourite otherwise. On success
 * either path broadcasts an address book refresh and hands the record back as JSON with result
 * code 11 before finishing.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vTextInputLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.AddressBookApi;
import com.belrinia.buyer.broadcast.BroadcastSender;

public class FavouriteActivity extends BuyerBaseActivity {

    vTextInputLayout titleInput, premiseInput, sublocalityInput, landmarkInput, addressInput;

    /**
     * Shared record: decoded in onCreate, read by the map callback, overwritten on save, sent to
     * the API and returned to the caller.
     */
    AddressRecord addressBookItem;
    /**
     * Compared to "Edit" ignoring case; null or any other value means a new favourite is being
     * added.
     */
    String mode;

    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        getSupportActionBar().setTitle("Add Favorite");

        mode = getIntent().getStringExtra("mode");
        if(mode != null && mode.equalsIgnoreCase("Edit")) {
            setTitleText("Edit favourite");
        }
        // The whole record comes from the intent, including the coordinates that the map callback
        // needs.
        addressBookItem = new Gson().fromJson(getIntent().getStringExtra("address_book_item_json"), AddressRecord.class);

        titleInput = (vTextInputLayout) findViewById(R.id.title);
        premiseInput = (vTextInputLayout) findViewById(R.id.premise);
        sublocalityInput = (vTextInputLayout) findViewById(R.id.sublocality);
        landmarkInput = (vTextInputLayout) findViewById(R.id.landmark);
        addressInput = (vTextInputLayout) findViewById(R.id.address);


        ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;

                        // The title goes through the inner EditText while the other layouts take
                        // setText directly; until the map is ready every field stays empty.
                        titleInput.getEditText().setText(addressBookItem.getTitle());
                        premiseInput.setText(addressBookItem.getPremise());
                        sublocalityInput.setText(addressBookItem.getSublocalityLevel_2());
                        landmarkInput.setText(addressBookItem.getLandmark());
                        // Fall back to the route when no landmark is stored
                        if (addressBookItem.getLandmark() == null || addressBookItem.getLandmark().length() == 0) {
                            landmarkInput.setText(addressBookItem.getRoute());
                        }
                        // Builds a summary from five address parts; save never reads this field
                        // back, so changes typed here are not stored.
                        addressInput.setText(AppUtils.join(new String[]{addressBookItem.getSublocalityLevel_1(), addressBookItem.getLocality(), addressBookItem.getState(), addressBookItem.getCountry(), addressBookItem.getPostalCode()}));


                        // Centres on the point at once, then animates the zoom to level 17 around
                        // it.
                        map.moveCamera(CameraUpdateFactory.newLatLng(addressBookItem.getLatLng()));
                        map.animateCamera(CameraUpdateFactory.zoomTo(17));
                        // The marker's snippet shows the raw coordinates, e.g. "(Lat: 12.5, Lng:
                        // 77.6)".
                        map.addMarker(new MarkerOptions().position(addressBookItem.getLatLng()).title(addressBookItem.getFullAddress()).snippet("(Lat: " + addressBookItem.getLatLng().latitude + ", Lng: " + addressBookItem.getLatLng().longitude + ")").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_red)));

                        // With gestures and the toolbar off, the map stays fixed on the stored
                        // point.
                        map.getUiSettings().setAllGesturesEnabled(false);
                        map.getUiSettings().setMapToolbarEnabled(false);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_favourite, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Hides the keyboard for each input so the loading dialog and snackbar are not
            // covered.
            inputMethodManager.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(premiseInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(sublocalityInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(landmarkInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);

            titleInput.updateError("*Enter your Favourite name");
            String titleText = titleInput.getText();
            String premiseText = premiseInput.getText();
            String sublocalityText = sublocalityInput.getText();
            String landmarkText = landmarkInput.getText();

            // Only the title is required; with an empty title nothing is sent and the activity
            // stays open.
            if (titleText.length() > 0) {
                addressBookItem.setTitle(titleText);
                addressBookItem.setPremise(premiseText);
                addressBookItem.setSublocalityLevel2(sublocalityText);
                addressBookItem.setLandmark(landmarkText);

                // Calling equalsIgnoreCase on the constant keeps this from failing when mode is
                // null.
                if("Edit".equalsIgnoreCase(mode)) {
                    updateFavourite();
                }else
                    addFavourite();
            }
        } else {
            // Any other item, which is not the save action, leaves the screen without saving.
            onBackPressed();
        }
        return true;
    }


    /**
     * Posts the edited record as a new favourite while a loading dialog blocks the screen; the
     * dialog is dismissed first in every result.
     */
    public void addFavourite() {
        showLoading("Adding your favourite, please wait..");
        getApiService().getAddressBookApi().addFavourite(addressBookItem, new AddressBookApi.AddFavouriteCallback() {
            @Override
            public void onResult(boolean status, int statusCode, String message) {
                dismissLoadingDialog();
                if (status) {
                    // The reply holds the new favourite's server ID, so it can be edited or deleted.
                    addressBookItem.setID(message);
                    // Tells other screens to reload the address book so the new entry shows up.
                    new BroadcastSender(context).displayAddressBook();

                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    intent.putExtra("address_book_item_json", new Gson().toJson(addressBookItem));
                    // Result code 11 with mode lets the caller tell whether this was an add or an
                    // edit and replace or insert its copy.
                    setResult(11, intent);
                    finish();
                } else {
                    handleHttpError(statusCode);
                    // The retry action calls addFavourite again with the same record, so the
                    // user's edits are kept.
                    showSnackbarAction("Unable to Save your Favourite , try again!", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            addFavourite();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the edited record as an update; unlike adding, the record's ID is unchanged and no new
     * value is stored from the reply.
     */
    public void updateFavourite() {
        showLoading("Updating your favourite, please wait..");
        getApiService().getAddressBookApi().updateFavourite(addressBookItem, new StatusCallback() {
            @Override
            public void onStatus(boolean status, int statusCode, String message) {
                dismissLoadingDialog();
                if (status) {
                    new BroadcastSender(context).displayAddressBook();

                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    intent.putExtra("address_book_item_json", new Gson().toJson(addressBookItem));
                    setResult(11, intent);
                    finish();
                } else {
                    // On failure only the HTTP error is handled; the activity stays open and the
                    // edited record can be saved again from the menu.
                    handleHttpError(statusCode);
                }
            }
        });
    }
}
