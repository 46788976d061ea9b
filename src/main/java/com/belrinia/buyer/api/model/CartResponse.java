/*
 * Holds a cart call's reply: a price summary, a code and a message. The code can also be
 * overwritten afterwards through setCode.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.PriceSummary;

public class CartResponse {

    PriceSummary cartDetails ;

    String code;
    String msg;


    /**
     * Returns a fresh PriceSummary when none was set; it is not stored.
     */
    public PriceSummary getCartTotalDetails() { return cartDetails != null ? cartDetails : new PriceSummary(); }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
