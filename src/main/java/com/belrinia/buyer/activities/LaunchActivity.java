package com.belrinia.buyer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.LocationSettingsCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.places.GooglePlacesClient;
import com.privaza.common.places.LocationFetcher;
import com.privaza.common.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.model.AppConfig;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.storage.FeedbackDatabase;

/**
 * Launch screen: takes the app from a fresh start, through location, bootstrap config, upgrade
 * check and the one-time alert, to the first real screen. Every failed step still leads to
 * fetchAppStatus or to a dialog, so the user never waits forever on the spinner.
 */
public class LaunchActivity extends BuyerBaseActivity implements View.OnClickListener{

    // Activity variables
    TextView versionText;
    LinearLayout loadingLayout;
    View loadingIndicator;
    View reloadIndicator;
    TextView loadingMessage;


    // Data variables
    Location lastLocation;
    PostalAddress placeDetails;
    FeedbackDatabase feedbackDatabase;
    AppConfig appStatus;

    @Override
    public void onClick(View v) {

        // Retry only fetches the bootstrap again. It does not fetch location again, so
        // lastLocation and placeDetails from the first attempt are kept.
        if(v == reloadIndicator){
            getAnalyticsTracker().sendEvent(true, "General", "Refresh button in splash screen tap", "");
            fetchAppStatus();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        getAnalyticsTracker().sendScreen("Launch Screen");


        Log.d("BelriniaLogs", "AppMode = "+getResources().getString(R.string.app_mode));


        // Errors in this loop are logged and ignored, so launch goes on even if this step fails.
        try{
            String ALL_TOPICS[] = new String[]{"general", "promotion", "order", "transaction"};
            for (int j=0; j<ALL_TOPICS.length; j++)
                FirebaseMessaging.getInstance().subscribeToTopic(ALL_TOPICS[j]);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Delivery location is cleared on every launch. storeServerData later restores it from the
        // cart address, and routeToNextScreen depends on that value.
        preferences.clearSession(false);
        preferences.setDeviceId(getUniqueDeviceId());
        Log.e("deviceid", "" + getUniqueDeviceId());
        preferences.setHomePageLastLoadedTime(com.privaza.common.utils.DateUtils.currentDateTime());
        preferences.setSessionMessage("");
        preferences.setDeliverLocation( null );

        feedbackDatabase = new FeedbackDatabase( context );
        feedbackDatabase.openWritableDatabase();

        // Internal builds start with a clean session and take the access token and employee ID
        // from the launching intent's extras. Either extra may be null if the caller did not pass
        // it.
        if(getString(R.string.app_type).equalsIgnoreCase("internal")){
            preferences.clearSession(true);
            preferences.setAccessToken( getIntent().getStringExtra("ACCESS_TOKEN") );
            preferences.setInternalEmployeeId( getIntent().getStringExtra("EMPLOYEE_ID") );
        }
        else{
            preferences.setInternalEmployeeId( "" );
        }


        versionText = (TextView) findViewById(R.id.version);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingIndicator = findViewById(R.id.loading_indicator);
        loadingMessage = (TextView) findViewById(R.id.loading_message);
        reloadIndicator = findViewById(R.id.reload_indicator);
        reloadIndicator.setOnClickListener(this);

        versionText.setText( getVersionName());



        checkNetwork(new StatusCallback() {
            @Override
            public void onStatus(boolean success, int errorCode, String message) {
                // Nothing happens on network failure. The loading layout stays hidden and this
                // activity does not retry.
                if( success ){
                    loadingLayout.setVisibility(View.VISIBLE);

                    if( preferences.isLocationFetchSkipped() ) {
                        fetchAppStatus();
                    }
                    else {
                        fetchDeviceLocation();
                    }
                }
            }
        });

    }



    /**
     * An alert is shown only when it is non-empty and differs, ignoring case, from the last one
     * shown. It is saved before the dialog opens, so it is shown once per distinct message.
     * getLastShownBootstrapAlertMessage must not return null. Launch goes on only after the user acts on the
     * dialog.
     */
    public void showAlertThenProceed(){
        // ALERT
        if( appStatus.getAlertMessage() != null && appStatus.getAlertMessage().length() > 0 && !preferences.getLastShownBootstrapAlertMessage().equalsIgnoreCase(appStatus.getAlertMessage()) ) {
            preferences.saveLastShownBootstrapAlertMessage( appStatus.getAlertMessage() );

            showInfo("Alert!", Html.fromHtml(appStatus.getAlertMessage()), new ActionCallback() {
                @Override
                public void onAction() {
                    storeServerData();
                }
            });
        }
        else{
            // Just proceed if no alert...
            storeServerData();
        }
    }

    /**
     * Needs lastLocation to be set. Only confirmLocation calls this, and only after that check.
     */
    public void checkServiceAvailability(){
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingMessage.setText("TALKING TO SERVER");
        loadingMessage.setVisibility(View.VISIBLE);

        getApiService().getGeneralApi().checkAvailabilityAtLocation(null, new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), new GeneralApi.LocationCallback() {
            @Override
            public void onResult(boolean success, int responseCode, String message, AvailabilityResponse availabilityDetails) {

                if( success ){
                    if( availabilityDetails.isAvailable() ){
                        loadDataWithCallback( null, availabilityDetails );
                    }
                    else{
                        dismissLoadingDialog();

                        // servingAt is read from preferences, where storeServerData saved it
                        // earlier in this same flow.
                        showConfirmDialog(false, "No Service!", Html.fromHtml("We are currently serving at <b>"+preferences.getServingAt()+"</b><br><br>Do you want to change location?"), "EXIT", "CHANGE LOCATION", new ButtonCallback() {
                            @Override
                            public void onButtonClick(int button, String type) {
                                if(type.equalsIgnoreCase("EXIT")) {
                                    showRegisterDialog(new AddressRecord(placeDetails), new ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            System.exit( 0 );
                                        }
                                    });
                                }
                                else{
                                    Intent homeIntent = new Intent(context, MapLocationSelectionActivity.class);
                                    homeIntent.putExtra("current_location_details", new com.google.gson.Gson().toJson( placeDetails ));
                                    startActivity(homeIntent);
                                    finish();
                                }
                            }
                        });
                    }
                }
                else{
                    dismissLoadingDialog();

                    showConfirmDialog(true, "Error!", "Something went wrong while checking availability at selected location.\n\nPlease try again!", "EXIT", "RETRY", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String type) {
                            // Any choice other than RETRY leaves through onBackPressed.
                            if(type.equalsIgnoreCase("RETRY"))
                                checkServiceAvailability();
                            else
                                onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the current token only when the server has none or holds a different one, which avoids
     * an update call on every launch. Any exception is logged so that launch is not blocked.
     */
    public void registerFcmToken(BuyerDetails belriniaAppDetails){
        try{
            if(belriniaAppDetails != null && FirebaseInstanceId.getInstance().getToken() != null) {
                if (belriniaAppDetails.getFCMRegistrationID() == null || belriniaAppDetails.getFCMRegistrationID().length() == 0 || !belriniaAppDetails.getFCMRegistrationID().equals(FirebaseInstanceId.getInstance().getToken())) {
                    getApiService().getProfileApi().linkToFcm(FirebaseInstanceId.getInstance().getToken(), null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order of checks: an existing cart delivery address wins, then a saved address book, then the
     * device's own location.
     */
    public void routeToNextScreen(){

        if(preferences.getDeliverLocation() != null){
            loadDataAsync();
        }
        else{

            if(appStatus.getAddressBookList() != null && appStatus.getAddressBookList().size()>0){
                startActivity(new Intent(context, LocationSelectionActivity.class));
                finish();
            }
            else{
                confirmLocation();
            }
        }

    }

    /**
     * Every failure path (permission denied, location settings refused, no fix) still calls
     * fetchAppStatus. In those cases lastLocation stays null, and confirmLocation later sends the
     * user to place search.
     */
    public void fetchDeviceLocation(){
        getPermissionHelper().requestLocationPermissions(new StatusCallback() {
            @Override
            public void onStatus(boolean isGranted, int responseCode, String errorMessage) {
                if( isGranted ) {
                    requestLocation(new LocationSettingsCallback() {
                        @Override
                        public void onResult(boolean status, int responseCode, String errorMessage) {

                            if (status) {

                                    // Fetch location
                                    new LocationFetcher(context, new LocationFetcher.LocationCallback() {
                                        @Override
                                        public void onLocation(Location location) {

                                            if (location != null) {
                                                lastLocation = location;

                                                // Fetch place details
                                                getMapsRepository().getPlaceByLatLngAsync(new LatLng(location.getLatitude(), location.getLongitude()), new GooglePlacesClient.PlaceDetailsCallback() {
                                                    @Override
                                                    public void onPlaceDetails(boolean success, int errorCode, LatLng latLng, String placeId, PostalAddress placeDetails) {
                                                        Log.d("vCommonLogs", "PLACE DETAILS = " + success + " , DET = " + LaunchActivity.this.placeDetails);
                                                        // Assigned even when the lookup failed, so
                                                        // placeDetails may be null here. confirmLocation
                                                        // then offers a retry.
                                                        LaunchActivity.this.placeDetails = placeDetails;

                                                        fetchAppStatus();

                                                    }
                                                });
                                            }
                                            else{
                                                fetchAppStatus();
                                            }

                                        }
                                    });

                            }
                            else{
                                fetchAppStatus();
                            }


                        }
                    });
                }
                else{
                    fetchAppStatus();
                }
            }
        });
    }
    /**
     * A compulsory upgrade ends the process whichever button is pressed; UPDATE first opens the
     * store page. An optional upgrade is offered once per latest version: NOT NOW saves that
     * version so the prompt is skipped until a newer one appears.
     */
    public void checkAppUpgrade(){
        if( appStatus.isUpgradeAvailable() ){
            if( appStatus.isCompulsoryUpgrade() ){
                showConfirmDialog(false, "Update Available!", "This version is no longer compatible.\nPlease update to new version to continue.", "EXIT", "UPDATE", new ButtonCallback() {
                    @Override
                    public void onButtonClick(int button, String type) {
                        if (type.equalsIgnoreCase("UPDATE")) AppUtils.openPlayStore(context, context.getPackageName());
                        System.exit(0);
                    }
                });
            }
            else{
                if(preferences.getSkipAppUpdateVersion() != appStatus.getLatestVersion()) {
                    showConfirmDialog(false, "Update Available!", "New version of app is available.", "NOT NOW", "UPDATE", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String type) {
                            if (type.equalsIgnoreCase("UPDATE")) {
                                AppUtils.openPlayStore(context, context.getPackageName());
                                System.exit(0);
                            } else {
                                preferences.setSkipAppUpdateVersion(appStatus.getLatestVersion());
                                showAlertThenProceed();
                            }
                        }
                    });
                }
                else{
                    showAlertThenProceed();
                }
            }
        }
        else{
            showAlertThenProceed();
        }
    }
    /**
     * If delivery is unavailable or there is no device location, the user goes to manual place
     * search. Otherwise the user confirms the reverse-geocoded address, changes it on the map, or
     * retries a failed address lookup.
     */
    public void confirmLocation(){
        checkDeliveryAvailability(new StatusCallback() {
            @Override
            public void onStatus(boolean deliveryAvailable, int statusCode, String statusMessage) {
        if( deliveryAvailable ) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.VISIBLE);
            loadingMessage.setText("CHECKING YOUR LOCATION");

            if (lastLocation != null) {
                loadingIndicator.setVisibility(View.INVISIBLE);
                loadingMessage.setVisibility(View.INVISIBLE);


                if (placeDetails != null) {
                    showConfirmDialog(false, "Confirm your location", placeDetails.getFullAddress(), "CHANGE", "DONE", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String type) {
                            if (type.equalsIgnoreCase("DONE")) {
                                preferences.setDeliverLocation(new AddressRecord( placeDetails ));
                                checkServiceAvailability();
                            } else {
                                Intent homeIntent = new Intent(context, MapLocationSelectionActivity.class);
                                // The map screen gets the current place details, serialized, under
                                // "current_location_details".
                                homeIntent.putExtra("current_location_details", new com.google.gson.Gson().toJson( placeDetails ));
                                startActivity(homeIntent);
                                finish();
                            }
                        }
                    });
                } else {
                    showConfirmDialog(false, "Failed!", "Something went wrong while getting your current place details.\n\nDo you want to try again?", "NO", "YES", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String type) {
                            if (type.equalsIgnoreCase("YES")) {

                                // The retry calls confirmLocation again with the new result, so a
                                // failed lookup shows this dialog again for as long as the user
                                // answers YES.
                                getMapsRepository().getPlaceByLatLngAsync(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), new GooglePlacesClient.PlaceDetailsCallback() {
                                    @Override
                                    public void onPlaceDetails(boolean success, int errorCode, LatLng latLng, String placeId, PostalAddress placeDetails) {
                                        LaunchActivity.this.placeDetails = placeDetails;
                                        confirmLocation();
                                    }
                                });
                            } else {
                                Intent homeIntent = new Intent(context, PlaceSearchActivity.class);
                                startActivityForResult(homeIntent, 8);
                                finish();
                            }
                        }
                    });
                }
            }
            else{
                Intent homeIntent = new Intent(context, PlaceSearchActivity.class);
                startActivityForResult(homeIntent, 8);
                finish();
            }
        }
        else{
            Intent homeIntent = new Intent(context, PlaceSearchActivity.class);
            startActivityForResult(homeIntent, 8);
            finish();
        }
            }
        });


    }
    /**
     * appStatus is replaced only when the call succeeds. Everything that runs after this reads the
     * field, not the callback argument.
     */
    public void fetchAppStatus(){

        loadingIndicator.setVisibility(View.VISIBLE);
        reloadIndicator.setVisibility(View.GONE);

        loadingMessage.setText("TALKING TO SERVER");

        getApiService().getGeneralApi().bootstrap(new GeneralApi.BootstrapCallback() {
            @Override
            public void onResult(boolean success, int responseCode, String message, AppConfig appStatus) {

                if (success) {
                    LaunchActivity.this.appStatus = appStatus;
                    checkAppUpgrade();
                }
                else {

                    // A 503 that carries a message is shown as it stands, with the reload button.
                    // All other failures get the generic connection error.
                    if(responseCode == 503 && message != null && message.length() > 0 ){
                        loadingIndicator.setVisibility(View.INVISIBLE);
                        reloadIndicator.setVisibility(View.VISIBLE);
                        loadingMessage.setText( message );
                    }
                    else{
                        showConnectionError( responseCode );
                    }
                }

            }
        });
    }


    // OTHER FUNCTIONS
    public void showConnectionError(int responseCode){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        reloadIndicator.setVisibility(View.VISIBLE);
        loadingMessage.setText("ERROR CONNECTING. PLEASE TRY AGAIN!");
        // For code -1 the message depends on whether any active network exists: none means no
        // internet; otherwise the server could not be reached.
        if(responseCode == -1){
            boolean isNetworkAvailable = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()!=null;
            if(isNetworkAvailable)
                loadingMessage.setText("NOT ABLE TO CONNECT. \nPLEASE TRY AGAIN AFTER A WHILE!");
            else
                loadingMessage.setText("NO INTERNET CONNECTION!");
        }
    }
    /**
     * Preferences are written on a pool thread. Screen changes and navigation happen in
     * onPostExecute on the main thread, after every value is saved.
     */
    public void storeServerData(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {

                preferences.setServerTime( AppUtils.formatTimestamp(appStatus.getServerTime()) );

                preferences.setServingAt( appStatus.getServingAt() );

                preferences.setSupportContactNumber( appStatus.getSupportContactNumber() );

                preferences.setDeliveringHoursStartTime( appStatus.getDeliveringHoursStartTime() );

                preferences.setDeliveringHoursEndTime( appStatus.getDeliveringHoursEndTime() );

                preferences.setInstallSources( appStatus.getInstallSources() );

                preferences.setMeatItemWeights( appStatus.getMeatItemWeights() );
                preferences.setMeatItemSets( appStatus.getMeatItemSets() );
                preferences.setMeatItemPieces( appStatus.getMeatItemPieces() );


                preferences.saveBuyerDetails(appStatus.getBuyerDetails());
                // A guest's launch data may come without buyer details (see onPostExecute).
                if(appStatus.getBuyerDetails() != null)
                    preferences.setNotificationsEnabled(appStatus.getBuyerDetails().getPromotionalAlertsPreference());

                preferences.setCartCount(appStatus.getCartItemsCount());

                // May set null when there is no cart address. routeToNextScreen then falls back to
                // the address book or location confirmation.
                preferences.setDeliverLocation(appStatus.getCartDeliveryAddress());

                preferences.setPendingOrders(appStatus.getPendingOrders());

                preferences.setHasLocationHistory( appStatus.getAddressBookList() != null && appStatus.getAddressBookList().size() > 0);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if( appStatus.isOpen() ) {
                    getBelriniaApp().setInitialized(true);

                    // The buyer counts as logged in when either a mobile number or an email is
                    // present.
                    if(appStatus.getBuyerDetails() != null && (appStatus.getBuyerDetails().getMobile() != null || appStatus.getBuyerDetails().getEmail() != null)) {
                        preferences.setRatedOnPlaystore( appStatus.getBuyerDetails().isRatedOnPlaystore() );

                        registerFcmToken(appStatus.getBuyerDetails());
                        routeToNextScreen();
                    }
                    else{
                        // Guest path: keep the server-issued access token if one came back,
                        // otherwise keep the existing one.
                        preferences.setLoggedIn( false );
                        if(appStatus.getAccessToken() != null && appStatus.getAccessToken().length()>0){
                            preferences.setAccessToken(appStatus.getAccessToken());
                        }

                        routeToNextScreen();
                    }


                }
                else{
                    // Closed: show the server's closed message and stop here. The reload button is
                    // not shown and there is no navigation.
                    loadingIndicator.setVisibility(View.GONE);
                    loadingMessage.setText("  "+appStatus.getClosedMessage()+"  ");
                    loadingMessage.setBackgroundColor(Color.parseColor("#0094DC"));
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
