/*
 * Opens the app's default SharedPreferences and clears the location fetch skip flag kept there.
 */
package com.belrinia.buyer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Location settings in the default SharedPreferences, the file BuyerPrefs uses. reset() clears the
 * location fetch skip flag that BuyerPrefs.isLocationFetchSkipped reads.
 */
public class LocationPreferences {

    SharedPreferences prefs;

    public LocationPreferences(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void reset(){
        // commit writes synchronously, so the flag is stored before reset returns; it is set to
        // false rather than removed.
        prefs.edit().putBoolean("location_fetch_skipped", false).commit();
    }
}
