/*
 * Gathers everything a checkout needs: buyer contact details, the delivery address split into
 * parts, a joined address line, the position, and delivery and payment options. The constructor
 * sets the contact and address values and normalises a few of them. The payment ID, transaction
 * ID, payment type, total and creating employee are filled later through setters. setPaymentType
 * and setTotal return this, so they can be chained onto the constructor call.
 */
package com.belrinia.buyer.api.model;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.LatLngUtils;
import com.google.android.gms.maps.model.LatLng;

public class CheckoutRequest {

    String pid;
    String tid;

    String n;
    String m;
    String am;
    String e;

    String da;
    String p;
    String s2;
    String s1;
    String l;
    String lm;
    String s;
    String c;
    String pin;
    String r;
    String ad ;

    double total;
    String pos;

    String dby;

    String si;

    String cc;
    double mpt;

    String cb;

    /**
     * The payment type stays 0 until setPaymentType is called.
     */
    int pt;
    boolean bnr ;
    boolean uwb;
    boolean de;

    public CheckoutRequest(String addressId, String name, String mobile, String alternateMobile, String email, String wcs,
                           String cc, String dby, double mpt, LatLng latLng,
                           String premise, String subLocalityLevel2, String subLocalityLevel1, String locality, String landmark, String route, String deliveryState, String deliveryCountry, String pin,
                           boolean de, boolean bnr, boolean uwb){

        // A null address ID, or "DUMMY_ID" in any letter case, leaves ad null;
        // getDeliveryAddressID then reports it as "".
        if( addressId !=null && !addressId.equalsIgnoreCase("DUMMY_ID") )
            this.ad = addressId ;
        this.n = name;
        this.m = mobile;
        this.am = alternateMobile;
        this.e = email;
        // The wcs argument is stored in si; the wcs field of CartRequest has no counterpart here.
        this.si = wcs;

        this.cc = cc;
        // An empty cc is turned into null, so "" and null leave the same state.
        if ( this.cc !=null && this.cc.length() == 0)
            this.cc = null;

        this.dby = dby;
        this.mpt = mpt;


        // Stored as "latitude,longitude" text, for example "12.9,77.6"; pos stays null when no
        // LatLng is given.
        if(latLng !=null)    this.pos = latLng.latitude +","+latLng.longitude;

        this.p = premise;
        this.s2 = subLocalityLevel2;
        this.s1 = subLocalityLevel1;
        this.l = locality;
        this.lm = landmark;
        this.r = route;
        // The joined line follows this order: premise, sub-locality level 2, landmark,
        // sub-locality level 1, locality, state, country, pin. The route is not part of it.
        this.da = AppUtils.join(new String[] { premise, subLocalityLevel2, landmark, subLocalityLevel1, locality, deliveryState, deliveryCountry, pin} );
        this.s = deliveryState;
        this.c = deliveryCountry;
        this.pin = pin;

        this.de = de;
        this.bnr = bnr;
        this.uwb = uwb;
    }

    public String getCreatedByEmployeeID() {    return cb;     }

    public String getDeliverBy() {    return dby;   }
    public String getDeliveryAddress() {     return da;    }
    public String getDeliveryAddressCountry() {      return c;    }

    public String getDeliveryAddressID() {
        // The getter writes "" back into ad, so a later read of the field sees "" instead of null.
        if(ad == null)
            ad = "" ;
        return ad;
    }
    public String getDeliveryAddressLandmark() {     return lm;     }
    /**
     * The LatLng is rebuilt by LatLngUtils from the pos text on every call, not kept as an object.
     */
    public LatLng getDeliveryAddressLatLng() {     return LatLngUtils.parseLatLng(pos);      }
    public String getDeliveryAddressLocality() {     return l;     }
    public String getDeliveryAddressPinCode() {      return pin;    }
    public String getDeliveryAddressPremise() {      return p;    }
    public String getDeliveryAddressState() {    return s;    }
    public String getDeliveryAddressSubLocalityLevel1() {    return s1;    }
    public String getDeliveryAddressSubLocalityLevel2() {        return s2;    }
    public String getPaymentID() {     return pid;    }
    public int getPaymentType() {     return pt;    }

    public double getTotal() {     return total;    }

    public String getTransactionID() {     return tid;       }
    public String getUserAlternateMobile() {     return am;    }
    public String getUserEmail() {     return e;      }
    public String getUserMobile() {    return m;    }
    public String getUserName() {     return n;    }

    public void setCreatedByEmployeeID(String createdByEmployeeId) { this.cb = createdByEmployeeId; }
    public void setPaymentID(String paymentID) {   this.pid = paymentID;   }
    /**
     * Returns this so the call can be chained, as in new
     * CheckoutRequest(...).setPaymentType(t).setTotal(x).
     */
    public CheckoutRequest setPaymentType(int paymentType) {  this.pt = paymentType;  return this; }
    public CheckoutRequest setTotal(double total) { this.total = total;    return this;    }
    public void setTransactionID(String transactionID) {  this.tid = transactionID;      }
}
