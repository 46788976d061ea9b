/*
 * Collects app string resource ids under constant names so the common package's code can use them.
 */
package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * String resources read by the base activity: the app name, the map service keys and the map
 * service base URLs.
 */
public class DrawerStrings {
    public static final int app_name = R.string.app_name;
    /**
     * These are resource ids, not the key strings themselves; the actual value is read from
     * resources at run time.
     */
    public static final int google_api_key = R.string.google_api_key;
    public static final int here_api_key = R.string.here_api_key;
    public static final int google_maps_base_url = R.string.google_maps_base_url;
    public static final int here_geocoder_base_url = R.string.here_geocoder_base_url;
    public static final int here_places_base_url = R.string.here_places_base_url;
}
