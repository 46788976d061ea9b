/*
 * Request body holding adid and the latitude and longitude taken from a LatLng.
 */
package com.belrinia.buyer.api.model;

import com.google.android.gms.maps.model.LatLng;

public class AvailabilityRequest {

    String adid ;

    double lat, lng ;

    public AvailabilityRequest(String adid, LatLng latlng){

        this.adid = adid;

        // A null position is sent as 0,0 rather than left out.
        if(latlng == null)  latlng = new LatLng(0, 0) ;

        this.lat = latlng.latitude;
        this.lng = latlng.longitude;
    }

}
