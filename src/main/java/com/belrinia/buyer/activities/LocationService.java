/*
 * Looks up the device's position and street address for the context passed in, once, when the
 * object is constructed. The constructor calls fetchLocation, which checks which providers are
 * enabled, reads a last-known fix from the network provider and otherwise from GPS, then
 * reverse-geocodes that fix into fullAddress. Callers then read isLocationAvailable, getLatitude,
 * getLongitude and fullAddress from the fields it filled. showGpsSettingsDialog lets the user open
 * the system location settings. The LocationListener callbacks are empty, so no later fix changes
 * the stored values.
 */
package com.belrinia.buyer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

public class LocationService extends Service implements LocationListener {

    /**
     * Used for the system service lookup, permission checks, the geocoder, the dialog and starting
     * the settings screen; the permission request casts it to Activity.
     */
    private final Context context;
    /**
     * Null until a geocode succeeds; then either six comma-joined address parts or only the
     * locality.
     */
    public String fullAddress;
    String addressLine;
    // flag for GPS status
    boolean gpsEnabled = false;
    // flag for network status
    boolean networkEnabled = false;
    // flag for whether any location provider is enabled
    boolean locationAvailable = false;

    Location location; // location
    double latitude; // latitude
    double longitude; // longitude

    // The minimum time beetwen updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;       // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * The lookup, including the blocking geocoder call, runs here, so the fields are filled once
     * construction returns.
     */
    public LocationService(Context context) {
        this.context = context;
        fetchLocation();
    }

    public boolean isLocationAvailable(){
        return locationAvailable;
    }

    public double getLatitude(){
        // Prefers the stored Location; when it is null the cached field is returned, which is 0.0
        // if no fix was ever read.
        if(location != null){
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Tries the network provider first. GPS runs only when the network provider gave no last-known
     * location. The location found is geocoded into fullAddress. Returns null when no fix is found,
     * and any exception is caught and logged.
     */
    public Location fetchLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled nothing below runs: location keeps its value and
            // locationAvailable stays false.
            if (gpsEnabled || networkEnabled) {
                // Set before any fix is found, so true does not promise that location is non-null.
                this.locationAvailable = true;

                // First get location from Network Provider
                if (networkEnabled) {
                    // Requests both permissions with request code 101 only when neither is
                    // granted. If permission is still missing, the SecurityException from
                    // requestLocationUpdates lands in the outer catch and location is returned as
                    // it stands.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},101);
                    }
                    // Asks for updates at most once per minute (MIN_TIME_BW_UPDATES) and per 10
                    // metres, delivered to this object's empty onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                             MIN_TIME_BW_UPDATES,
                             10, this);

                    Log.d("Network", "Network");
                    if(locationManager != null){
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                        }
                    }
                }

                //get the location by gps
                if (gpsEnabled) {
                    // GPS is consulted only when the network step left location null, e.g. the
                    // network provider is disabled or has no cached fix.
                    if (location == null) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},101);

                        }
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                10, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if(locationManager != null){

                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                }
                        }
                    }
                }

                // The location from either provider is geocoded. If location is still null,
                // the call throws and is caught, leaving fullAddress unchanged.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                try {
                    // Asks for at most one match for the fix's coordinates.
                    List<Address> listMatches = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
                    if (listMatches.size() > 0) {
                        addressLine=listMatches.get(0).getAddressLine(0);
                        String locality=listMatches.get(0).getLocality();
                        String subLocality=listMatches.get(0).getSubLocality();
                        String adminArea=listMatches.get(0).getAdminArea();
                        String countryName=listMatches.get(0).getCountryName();
                        String postalCode=listMatches.get(0).getPostalCode();
                        // A missing part is written as the text "null", e.g. an address with no
                        // postal code ends in ",null".
                        fullAddress = addressLine+","+locality+","+subLocality+","+adminArea+","+countryName+","+postalCode;
                        Log.e("cureenyad",fullAddress);
                        // Without a sub-locality the address becomes the locality alone, which may
                        // itself be null.
                        if(subLocality == null)
                            fullAddress = locality;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Only last-known fixes are read, so the updates asked for above are not kept.
                locationManager.removeUpdates(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The last-known fix found above, or null when neither provider had one or an exception
        // was caught first.
        return location;
    }

    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Settings opens the system location-source screen through the stored context; Cancel only
     * dismisses the dialog.
     */
    public void showGpsSettingsDialog(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Left empty, so the fields keep the values read during fetchLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
