/*
 * Copies a saved address into one flat shape from either a PostalAddress or an AddressRecord. The
 * two constructors fill the same fields in the same order, reading the ID, postal code and title
 * through each source's own getters. Field b is never assigned here and is only read through getB.
 */
package com.belrinia.buyer.api.model;

import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;

public class AddressInfo {

    public String b ;
    public String _id   ;

    public String t, fa, pos, p, lm, r, s2, s1, l, s, c, pin ;

    public AddressInfo(PostalAddress postalAddress){

        this._id = postalAddress.getId();

        this.t = postalAddress.getTitle();
        this.fa = postalAddress.getFullAddress();
        // Position is stored as "latitude,longitude" text; a LatLng of 12.9 and 77.6 becomes
        // "12.9,77.6".
        this.pos = postalAddress.getLatLng().latitude +","+postalAddress.getLatLng().longitude;

        this.p = postalAddress.getPremise();
        this.lm = postalAddress.getLandmark();
        this.r = postalAddress.getRoute();
        this.s2 = postalAddress.getSublocalityLevel_2();
        this.s1 = postalAddress.getSublocalityLevel_1();
        this.l = postalAddress.getLocality();
        this.s = postalAddress.getState();
        this.c = postalAddress.getCountry();
        // PostalAddress gives its postal code through getPostal_code, whereas AddressRecord uses
        // getPostalCode.
        this.pin = postalAddress.getPostal_code();

    }

    public String getB() {  return b;     }
    public String getID() { return _id;     }

    /**
     * Unlike AddressDetails, lm takes the landmark as given, with no fallback to the route.
     */
    public AddressInfo(AddressRecord addressRecord){

        this._id = addressRecord.getID();

        this.t = addressRecord.getTitle();
        this.fa = addressRecord.getFullAddress();
        this.pos = addressRecord.getLatLng().latitude +","+addressRecord.getLatLng().longitude;

        this.p = addressRecord.getPremise();
        this.lm = addressRecord.getLandmark();
        this.r = addressRecord.getRoute();
        this.s2 = addressRecord.getSublocalityLevel_2();
        this.s1 = addressRecord.getSublocalityLevel_1();
        this.l = addressRecord.getLocality();
        this.s = addressRecord.getState();
        this.c = addressRecord.getCountry();
        this.pin = addressRecord.getPostalCode();

    }

}
