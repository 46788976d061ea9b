/*
 * Keeps one selected place that every route updates and the confirm step reads. onCreate seeds it
 * from the extras or the stored delivery location. The map's idle callback and the device location
 * resolve coordinates into it through fetchPlaceDetails, and the search screen's result replaces
 * it outright. displayPlace mirrors it on screen and enables confirm only while it is set, and
 * fetchPlaceDetails turns the button off while a lookup runs. confirmLocation then returns the
 * place at once for a favourite, or checks availability and either returns it or hands it on
 * towards home.
 */
package com.belrinia.buyer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.places.GooglePlacesClient;
import com.privaza.common.places.LocationFetcher;
import com.privaza.common.widgets.vMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;

/**
 * Picks the delivery place on a map: the address under the map's centre is looked up whenever the
 * map stops moving, and a place can also be searched by name. The start is the
 * "current_location_details" place, else the saved delivery location, else the device location.
 * <p>
 * Confirm checks availability at the place. Started for a result ("isForActivityResult"), the place
 * goes back with result code 7 as JSON under "deliver_location_json"; otherwise home is launched for
 * it. A place for a new favourite ("isForAddFavourite") goes back without the check.
 */
public class MapLocationSelectionActivity extends BuyerBaseActivity implements View.OnClickListener {

    /**
     * Both are read once from the launch extras in onCreate and stay fixed for the activity's
     * life.
     */
    boolean isForResult, isForAddFavourite;

    /**
     * Null until a place is known and again after a failed lookup; confirm is disabled while it is
     * null.
     */
    PostalAddress selectedPlace;

    /**
     * Set only when the map fragment reports ready, and never set where Play services is missing,
     * so moveMap checks it for null.
     */
    GoogleMap map;
    TextView addressView;
    Button searchButton, confirmButton;

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            confirmLocation();
        }
        else if (view == searchButton) {
            // PlaceSearchActivity returns the place with result code 8.
            Intent intent = new Intent(context, PlaceSearchActivity.class);
            intent.putExtra("isForActivityResult", true);
            startActivityForResult(intent, 8);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location_selection);

        getAnalyticsTracker().sendScreen("Map Location Selection");

        isForResult = getIntent().getBooleanExtra("isForActivityResult", false);
        isForAddFavourite = getIntent().getBooleanExtra("isForAddFavourite", false);

        // Without an "activityTitle" extra the title is "SELECT LOCATION".
        setTitleText(getIntent().getStringExtra("activityTitle") != null ? getIntent().getStringExtra("activityTitle") : "SELECT LOCATION");

        addressView = (TextView) findViewById(R.id.address);
        searchButton = (Button) findViewById(R.id.searchLocation);
        searchButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.selectLocation);
        confirmButton.setOnClickListener(this);

        // A malformed JSON extra or stored location is printed and ignored, leaving selectedPlace
        // null so the device location is tried instead.
        try {
            if (getIntent().getStringExtra("current_location_details") != null)
                selectedPlace = new Gson().fromJson(getIntent().getStringExtra("current_location_details"), PostalAddress.class);
            else if (preferences.getDeliverLocation() != null)
                selectedPlace = new PostalAddress(preferences.getDeliverLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The address text is shown before the map exists; the map's ready callback centres on the
        // same place later.
        displayPlace();
        setupMap();

        // The device location is asked for only when neither the extras nor the preferences gave a
        // start place.
        if (selectedPlace == null)
            fetchCurrentLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the search screen's result code are 8; any other result, such
        // as a cancelled search, leaves the current place untouched.
        if (requestCode == 8 && resultCode == 8) {
            try {
                selectedPlace = new Gson().fromJson(data.getStringExtra("deliver_location_json"), PostalAddress.class);
                displayPlace();
                moveMap(selectedPlace.getLatLng());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * The map shows only where Google Play services can draw it; elsewhere the address and the
     * search stand in for it.
     */
    public void setupMap() {
        try {
            // Without Play services no fragment is added, map stays null and moveMap does nothing.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
                return;

            vMapFragment mapFragment = new vMapFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // A place already known when the map becomes ready, from the extras or the
                    // stored location, is centred here, since moveMap ignored it while map was
                    // null.
                    if (selectedPlace != null)
                        moveMap(selectedPlace.getLatLng());

                    map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            // Idle fires after every pan, zoom or camera move, so each stop of the
                            // map can lead to one address lookup.
                            LatLng target = map.getCameraPosition().target;
                            // Moving the map to the shown place keeps that place and its details.
                            if (selectedPlace == null || selectedPlace.getLatLng() == null || !selectedPlace.getLatLng().equals(target))
                                fetchPlaceDetails(target);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveMap(LatLng latLng) {
        // Every move uses zoom level 17, whatever the map's current zoom.
        if (map != null && latLng != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    public void displayPlace() {
        if (selectedPlace != null) {
            addressView.setText(selectedPlace.getFullAddress());
            confirmButton.setEnabled(true);
        }
        else {
            addressView.setText("Move the map or search for your delivery location");
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Starts at the device location when location permission is granted.
     */
    public void fetchCurrentLocation() {
        // Without the permission nothing happens and the user must move the map or search; the
        // permission is not requested here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        try {
            new LocationFetcher(context, new LocationFetcher.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    // A place chosen while the fix was being fetched wins, and the fix is then
                    // dropped.
                    if (location != null && selectedPlace == null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        moveMap(latLng);
                        fetchPlaceDetails(latLng);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchPlaceDetails(final LatLng latLng) {
        addressView.setText("Fetching address...");
        // Confirm stays off until the lookup replies, so coordinates without a resolved address
        // cannot be confirmed.
        confirmButton.setEnabled(false);

        getMapsRepository().getPlaceByLatLngAsync(latLng, new GooglePlacesClient.PlaceDetailsCallback() {
            @Override
            public void onPlaceDetails(boolean status, int code, LatLng placeLatLng, String placeId, PostalAddress postalAddress) {
                if (status && postalAddress != null) {
                    // The looked-up address becomes the selected place, and displayPlace
                    // re-enables confirm.
                    selectedPlace = postalAddress;
                    displayPlace();
                }
                else {
                    // Clearing the place keeps confirm disabled until a retry or another map move
                    // succeeds.
                    selectedPlace = null;
                    addressView.setText("Unable to get the address of this place");
                    showSnackbarAction("Unable to get the address of this place.", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            // Retry looks up the same coordinates captured for this call, not the
                            // map's current centre.
                            fetchPlaceDetails(latLng);
                        }
                    });
                }
            }
        });
    }


    /**
     * Same outcomes as the launch screen's check: available goes back or home, unavailable offers
     * to register for updates, and a failed check offers a retry.
     */
    public void confirmLocation() {
        if (selectedPlace == null) {
            showSnackbarMessage("Delivery location not available.");
            return;
        }

        // Favourites skip the availability call, so their result carries no availability reply.
        if (isForAddFavourite) {
            returnLocation(null);
            return;
        }

        // Every branch of the reply dismisses this dialog except the home path, which passes the
        // data to loadDataWithCallback.
        showLoading("Checking availability...");
        getApiService().getGeneralApi().checkAvailabilityAtLocation(selectedPlace.getId(), selectedPlace.getLatLng(), new GeneralApi.LocationCallback() {
            @Override
            public void onResult(boolean status, int statusCode, String message, AvailabilityResponse availabilityResponse) {
                if (status) {
                    if (availabilityResponse.isAvailable()) {
                        if (isForResult) {
                            dismissLoadingDialog();
                            returnLocation(availabilityResponse);
                        }
                        else {
                            // Not started for a result: the place, as an AddressRecord, and the
                            // availability reply go to loadDataWithCallback.
                            loadDataWithCallback(new AddressRecord(selectedPlace), availabilityResponse);
                        }
                    }
                    else {
                        dismissLoadingDialog();
                        // An unavailable place is not returned; the dialog is offered for this
                        // address instead.
                        showNoServiceDialog(new AddressRecord(selectedPlace), null);
                    }
                }
                else {
                    dismissLoadingDialog();
                    showConfirmDialog(true, "Error!", "Something went wrong while checking availability at selected location.\n\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String action) {
                            // Retry reruns the whole confirm, null check included, against
                            // whatever place is selected at that time.
                            if (action.equalsIgnoreCase("RETRY"))
                                confirmLocation();
                        }
                    });
                }
            }
        });
    }

    /**
     * Result code 7 with the place, and the availability reply when there was a check.
     */
    public void returnLocation(AvailabilityResponse availabilityResponse) {
        Intent data = new Intent();
        // The place is serialised with Gson, the same form this screen reads back from the search
        // result.
        data.putExtra("deliver_location_json", new Gson().toJson(selectedPlace));
        if (availabilityResponse != null)
            data.putExtra("RESPONSE_CHECK_AVAILABILITY_AT_LOCATION", new Gson().toJson(availabilityResponse));
        // 7 is the result code callers match on, distinct from the search screen's 8.
        setResult(7, data);
        finish();
    }
}
