/*
 * Request body holding a category and a location string. The location is given directly, or built
 * from a LatLng or from an AddressRecord.
 */
package com.belrinia.buyer.api.model;

import com.privaza.common.p.AddressRecord;
import com.google.android.gms.maps.model.LatLng;

public class ItemSearchRequest {

    String category ;
    String location ;

    /**
     * The location text is stored exactly as given.
     */
    public ItemSearchRequest(String category, String location){ this.category = category; this.location = location;     }

    public ItemSearchRequest(String category, AddressRecord addressRecord) {
        // A null AddressRecord becomes a null LatLng before it is handed to the LatLng
        // constructor.
        this(category, addressRecord!=null? addressRecord.getLatLng():null);
    }

    /**
     * With a null LatLng the location stays null. A null AddressRecord therefore also leaves the
     * location unset.
     */
    public ItemSearchRequest(String category, LatLng latLng){

        this.category = category;

        // Format "latitude,longitude", so 12.5 and 77.25 give "12.5,77.25".
        if(latLng !=null)
            this.location = latLng.latitude +","+latLng.longitude;
    }

}
