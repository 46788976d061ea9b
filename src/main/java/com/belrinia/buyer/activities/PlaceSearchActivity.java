/*
 * Lets the user type a place query, shows matching places, resolves the chosen one to a
 * PostalAddress and hands it on. Each text change calls searchPlaces, which stores the query in
 * searchQuery and asks the places repository for predictions near the device location. Replies
 * whose query no longer matches searchQuery are ignored. Tapping a result runs fetchPlaceDetails,
 * which geocodes it and may fall back to fetchPlaceDetailsByLatLng with PlaceDetailsCallback. Each
 * resolved address, including one picked from the address book, goes through deliverLocation. That
 * either returns it to the caller or checks service availability through launchHomeWithLocation
 * and AvailabilityCallback.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.privaza.common.adapters.PlaceAdapter;
import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.places.HereGeocoder;
import com.privaza.common.places.HerePlacesClient;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.widgets.vEditText;
import com.privaza.common.widgets.vRecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.belrinia.buyer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaceSearchActivity extends BuyerBaseActivity implements View.OnClickListener{

    ImageView clearButton, addressBookIcon;
    vEditText searchInput;
    LinearLayout addressBookButton;
    vRecyclerView placesList;
    PlaceAdapter placesAdapter;

    /**
     * The latest query sent for predictions, and null once the text is cleared. onPredictions
     * compares each reply with it to drop stale ones, and reloadData repeats it.
     */
    String searchQuery;
    PlaceAdapter.OnItemClickListener placeClickListener;

    /**
     * Set in onCreate from the isForActivityResult extra, defaulting to false. deliverLocation
     * uses it to choose between returning the address as a result and going on to the availability
     * check.
     */
    boolean isForResult = true;


    @Override
    public void reloadData() {
        super.reloadData();
        // Repeats the most recent search with the stored query.
        searchPlaces(searchQuery);

    }

    /**
     * searchPlaces creates a new LocationService on each search. latitude and longitude keep the
     * last values read, which become the search centre.
     */
    private LocationService locationTracker;
    public Double latitude;
    public Double longitude;

/* Life cycle methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_search);

        getAnalyticsTracker().sendScreen("Place Search");



        initViews();

        showContent();

        // When launched for a result the action bar shows an up arrow. Otherwise the title gets a
        // leading space and no up arrow.
        isForResult = getIntent().getBooleanExtra("isForActivityResult", false);
        if (isForResult) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        else {
            actionBar.setTitle(" " + actionBar.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(false);
        }


        addressBookIcon = (ImageView) findViewById(R.id.addressBookClickIcon);
        addressBookButton = (LinearLayout) findViewById(R.id.addressBook);

        // The address book button works only with an active session. Without one it is removed
        // from the layout with GONE.
        if(preferences.isSessionActive()) {
            addressBookButton.setOnClickListener(this);
        }else {
            addressBookButton.setVisibility(View.GONE);
        }


        clearButton = (ImageView) findViewById(R.id.clearSearch);
        clearButton.setOnClickListener(this);


        searchInput = (vEditText) findViewById(R.id.searchLocation);
        searchInput.setTextChangeListener(new com.privaza.common.widgets.vEditText.TextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Both branches touch views and the adapter, so the work is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-empty text starts a search. Null or empty text hides the clear
                        // button and empties the list.
                        if (text != null && text.length() > 0) {
                            searchPlaces(text);
                        } else {
                            // A reply still on its way for the cleared text is dropped too.
                            searchQuery = null;
                            clearButton.setVisibility(View.INVISIBLE);
                            placesAdapter.clearPlaces();
                        }
                    }
                });
            } // Text changed
        });




        placesList = (vRecyclerView) findViewById(R.id.searchPlacesHolder);
        placesList.setHasFixedSize(true);
        // A grid with a single span lays the results out as a plain vertical list.
        placesList.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
        placesList.setItemAnimator(new DefaultItemAnimator());

        placeClickListener = new PlaceAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                final Map<String, String> selectedPlace = placesAdapter.getPlace(position);

                // A null entry for the tapped position makes the tap do nothing.
                if (selectedPlace != null) {
                    // The prediction's title becomes the name, and its vicinity is passed as the
                    // geocode query.
                    fetchPlaceDetails(selectedPlace.get("title"),selectedPlace.get("vicinity"));
                    Log.e("searchname",""+selectedPlace.get("title"));
                }
            }
        };
        // The adapter starts with an empty list, and searchPlaces fills it through addPlaces.
        placesAdapter = new PlaceAdapter(context, new ArrayList<Map<String, String>>(), placeClickListener);
        placesList.setAdapter(placesAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }



    /* Launch home */

    public void launchHomeWithLocation(final PostalAddress selectedLocation){
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        showLoading("Launching Home, please wait..");
        // The loading dialog stays up until AvailabilityCallback dismisses it or hands on to
        // loadDataWithCallback.
        getApiService().getGeneralApi().checkAvailabilityAtLocation(selectedLocation.getId(), selectedLocation.getLatLng(), new AvailabilityCallback(this,selectedLocation));

    }

    /* Place details fetching methods */
    public void fetchPlaceDetails(final String name, final String placeId){
        Log.e("itemclick",name+placeId);
        showLoading("Fetching place details, please wait...");

        // With a title, the result is delivered with its full name set to name and placeId joined
        // with no separator, e.g. "Park" + "Road 5" gives "ParkRoad 5". Without a title, it falls
        // back to a lookup by the geocoded LatLng. A failed geocode offers a RETRY snackbar.
        getGeocoderRepository().geocode("YOUR_GEOCODER_API_KEY", placeId, new HereGeocoder.GeocodeCallback() {
            @Override
            public void onGeocoded(boolean status, int statusCode, String message, String searchText, PostalAddress responseData) {
                if(!status){
                    dismissLoadingDialog();
                    showSnackbarAction("Unable to Fetch Place Details!", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            // RETRY calls this method again with the same arguments, which shows
                            // the loading dialog anew.
                            fetchPlaceDetails(name, placeId);
                        }
                    });
                }
                else if(responseData.getTitle()!=null){

                    dismissLoadingDialog();
                    responseData.setFullName(name+placeId);
                    responseData.setLatitude(responseData.getLatitude());
                    responseData.setLongtitude(responseData.getLongtitude());
                     responseData.setLatLng(responseData.getLatLng());

                    deliverLocation(responseData);
                    Log.e("placehere", responseData.getFullName());
                }else{
                    Log.d("BelriniaLogs", "Loading Place Details with LatLng for PlaceID = " + responseData.getLatLng() + " (" + placeId + ") with LatLng = ");
                    // Passes false because the dialog shown at the start of this method is still
                    // up. PlaceDetailsCallback dismisses it.
                    fetchPlaceDetailsByLatLng(false, responseData.getLatLng(), name+placeId);
                }



            }
        });

    }
    public void fetchPlaceDetailsByLatLng(boolean showProgress, LatLng location, String placeName){
        // In this code only RetryFetchListener passes true. The first call reuses the dialog that
        // fetchPlaceDetails already showed.
        if(showProgress)
            showLoading("Fetching place details, please wait...");

        getMapsRepository().getPlaceByLatLngAsync(location, new PlaceDetailsCallback(this, placeName, location));
    }


    /* Search functionality methods */
    public void searchPlaces(final String query){
        // The query is stored before the request so that onPredictions can tell a current reply
        // from an older one.
        this.searchQuery = query;
        clearButton.setVisibility(View.VISIBLE);
        placesAdapter.clearPlaces();
        showProgressMessage("Searching, wait..");

        locationTracker = new LocationService(PlaceSearchActivity.this);
        latitude = locationTracker.getLatitude();
        longitude = locationTracker.getLongitude();
        // Sent as "lat,lon". For example, 12.5 and 77.25 give "12.5,77.25", and a null coordinate
        // prints as "null".
        String userLocation = latitude+","+longitude;

        Log.e("lat search",userLocation);

        getPlacesRepository().getPredictions(userLocation, query,300000, "YOUR_PLACES_APP_ID","YOUR_PLACES_APP_CODE","plain","city=Hyderabad"  ,new HerePlacesClient.HerePredictionsCallback()
        {
            @Override
            public void onPredictions(boolean status, int statusCode, String query, List<Map<String, String>> places) {
                // A NullPointerException, for example from a null reply query or a null places
                // list, is caught and printed, and the list stays as it is.
                try{
                    // The match ignores case. A reply for "par" that arrives after the user typed
                    // "park" is ignored, and so is every reply once searchQuery is null, because
                    // equalsIgnoreCase(null) is false.
                    if(query.equalsIgnoreCase(searchQuery)){

                        showContent();
                        if( status ) {
                            // A successful reply with no places shows the "Nothing found" message
                            // instead of an empty list.
                            if(places.size()>0)
                                placesAdapter.addPlaces(places);
                            else
                                showErrorMessage("Nothing found ");
                        }
                        else
                            showNetworkError(statusCode,"Unable to retrieve places, try again!");
                    }
                }catch (NullPointerException ex){ex.printStackTrace();}

            }
        });

    }


    /* Deliver location to caller methods */
    public void deliverLocation(final PostalAddress location){
        // A null address only shows a snackbar.
        if( location != null ){
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            if(isForResult) {
                // The address goes back as Gson JSON under deliver_location_json with result code
                // 8, and the activity then finishes.
                String locationJson = new com.google.gson.Gson().toJson(location);

                Intent intentData = new Intent();
                intentData.putExtra("deliver_location_json", locationJson);
                setResult(8, intentData);
                Log.e("deliver_location_json",""+ location.getLongtitude());
                finish();
            }
            else{
                if(getResources().getString(R.string.app_type).equalsIgnoreCase("internal")) { // Asks for confirmation before checking availability at the selected location
                    showConfirm("Confirm", Html.fromHtml("Are you sure to continue with selected location <b>" + location.getFullAddress() + "</b>?"), "NO", "YES", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String label) {
                            // Only the YES label moves on to the availability check.
                            if (label.equalsIgnoreCase("YES")) {
                                launchHomeWithLocation(location);
                            }
                        }
                    });
                }else{ // Don't ask for confirmation before checking availability at the selected location
                    launchHomeWithLocation(location);
                }
            }
        }
        else
            showSnackbarMessage("Delivery location not available.");
    }


    @Override
    public void onClick(View view) {
        // Empties the input and the list, and brings back the content view.
        if(view == clearButton){
            showContent();
            searchInput.setText("");
            placesAdapter.clearPlaces();
        }
        else if(view == addressBookButton) {
            addressBookIcon.setVisibility(View.VISIBLE);

            // A 150 ms timer keeps the icon visible briefly as tap feedback before the address
            // book opens. Its 50 ms ticks do nothing.
            new CountDownTimer(150, 50) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    addressBookIcon.setVisibility(View.GONE);
                    Intent intent = new Intent(context, AddressBookActivity.class);
                    intent.putExtra("favourite_location_json", new com.google.gson.Gson().toJson(""));
                    // Uses request code 9. The chosen address comes back through onActivityResult.
                    startActivityForResult(intent, 9);
                }
            }.start();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts result code 9. The picked address arrives as AddressRecord JSON under
        // address_item_json, is wrapped in a PostalAddress and goes through deliverLocation like a
        // searched place.
        if(resultCode == 9 ) {
            if(resultCode == 9){
                // Any exception here, such as from null data or unreadable JSON, is ignored, and
                // nothing is delivered.
                try{
                    String favouriteLocationJson = data.getStringExtra("address_item_json");
                    PostalAddress locationData = new PostalAddress(new com.google.gson.Gson().fromJson(favouriteLocationJson,AddressRecord.class));
                    deliverLocation(locationData);
                }catch(Exception ex){}
            }
        }
    }

}
