/*
 * Builds an address payload from a mobile number, an email and an AddressRecord, copying the
 * record's parts into short-named fields. The position fields are filled only when the record has
 * a LatLng.
 */
package com.belrinia.buyer.api.model;

import com.privaza.common.p.AddressRecord;

public class AddressDetails {

    String m, e ;

    public String r, pos, p, s2, s1, l, s, c, pin, fa, lm ;
    public double[] loc ;


    public AddressDetails(String mobile, String email, AddressRecord addressRecord){
        this.e = email;
        this.m = mobile;
        // Without a LatLng, both pos and loc stay null.
        if ( addressRecord.getLatLng() !=null ) {
            // pos is "latitude,longitude" as text, for example 12.9,77.6 gives "12.9,77.6", and
            // loc holds the same two numbers in that order.
            this.pos = addressRecord.getLatLng().latitude +","+addressRecord.getLatLng().longitude;
            this.loc = new double[2];
            this.loc[0] = addressRecord.getLatLng().latitude ;
            this.loc[1] = addressRecord.getLatLng().longitude ;
        }
        this.fa = addressRecord.getFullAddress() ;

        this.p = addressRecord.getPremise();
        this.s2 = addressRecord.getSublocalityLevel_2();
        this.s1 = addressRecord.getSublocalityLevel_1();
        this.l = addressRecord.getLocality();
        // lm falls back to the route only when the landmark is null; an empty landmark is kept as
        // is.
        this.lm = addressRecord.getLandmark()==null?addressRecord.getRoute():addressRecord.getLandmark();
        this.s = addressRecord.getState();
        this.c = addressRecord.getCountry();
        this.pin = addressRecord.getPostalCode();
    }

}
