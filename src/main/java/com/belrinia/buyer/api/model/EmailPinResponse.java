/*
 * Read-only holder for a code and a pin ID, with one getter for each.
 */
package com.belrinia.buyer.api.model;

/**
 * Coupon reply. Either getter returns null when the field was absent.
 */
public class EmailPinResponse {

    String code, pinid ;

    public String getCode() {      return code;    }

    public String getPinID() {     return pinid;   }
}
