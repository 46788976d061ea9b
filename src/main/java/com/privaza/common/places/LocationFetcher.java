/*
 * Combines a GoogleApiClient connection, fused location updates and a countdown timer, all started
 * in the constructor, so creating an instance begins the fetch. The connection callbacks, the
 * location listener and the timer all end in sendLocation, whose sendCallback flag lets only the
 * first of them reach the callback. lastLocation is shared state. onConnected seeds it with the
 * fused last known fix, later updates or the platform fallback overwrite it, and the timer sends
 * whatever it holds.
 */
package com.privaza.common.places;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Delivers at most one location to the callback: the first fix from the fused provider or, once
 * the 15 second timer ends, whatever was last known, which may be null. Without Google Play services
 * it is the platform's last known fix (GPS, else network), at once.
 */
public class LocationFetcher implements LocationListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    private LocationRequest locationRequest;
    private Location lastLocation;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
    public LocationCallback callback;
    private Context context;
    /**
     * Turns false after the first sendLocation, which makes later calls do nothing; nothing sets
     * it back to true after construction.
     */
    boolean sendCallback = true;

    public  interface  LocationCallback{
        void onLocation(Location location);

    }

    public LocationFetcher(Context context, LocationCallback locationCallback){

        this.callback = locationCallback;
        this.context = context;
        sendCallback = true;
        locationRequest =  LocationRequest.create();
        // Asks for high accuracy updates every 5000 ms; the first update that arrives stops them
        // in onLocationChanged.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);
        GoogleApiClient.Builder apibuilder = new GoogleApiClient.Builder(context);
        apibuilder.addApi(LocationServices.API);
        apibuilder.addConnectionCallbacks(this);
        apibuilder.addOnConnectionFailedListener(this);

        googleApiClient = apibuilder.build();
        if (googleApiClient != null){
            googleApiClient.connect();
        }

        // Sends whatever location is known once the fetch time runs out
        CountDownTimer timer = new CountDownTimer(15000,800) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.d("vCommonLogs" , "LOCATION_SERVICE : ON_LOCATION_FETCH_TIMER_END");
                sendLocation();
                // The fetch is over, so updates stop and the client is let go.
                if (googleApiClient.isConnected()) {
                    locationApi.removeLocationUpdates(googleApiClient, LocationFetcher.this);
                }
                googleApiClient.disconnect();
            }
        };

        // Started right after connect(), so the 15000 ms limit runs from construction whatever the
        // connection does; the 800 ms ticks do nothing.
        timer.start();


    }

    public  void sendLocation(){
        Log.d("vCommonLogs","LOCATION_SERVICE : LOCAION_SEND_CALLBACK , Location = "+lastLocation + " , sendCallback = "+sendCallback);
        // The callback may receive null when no fix was ever known. The flag drops even when
        // callback is null, so a callback assigned later is never called.
        if (sendCallback){
            if (callback != null){
                callback.onLocation(lastLocation);
            }
            sendCallback = false;
        }
    }


    /**
     * A suspension is ignored, and the timer still ends the fetch.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Sends at once without waiting for the timer; the timer's later send is then ignored because
     * the flag is already false. The annotation only silences lint, so location permission must
     * still be granted at runtime.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation == null) lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        sendLocation();
    }

    /**
     * The first update wins. Updates stop here, and the timer's later send does nothing because
     * sendCallback is already false.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("vCommonLogs","LOCATION_SERVICE : onLocationChnage "+location);
        lastLocation = location;
        sendLocation();
        locationApi.removeLocationUpdates(googleApiClient,this);
    }


    /**
     * The last known fused fix is stored but not sent, so it is delivered only if no update
     * arrives before the timer ends.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("vCommonLogs","LOCATION_SERVICE : OnConnect");
        lastLocation = locationApi.getLastLocation(googleApiClient);
        locationApi.requestLocationUpdates(googleApiClient,locationRequest,this);


    }




}
