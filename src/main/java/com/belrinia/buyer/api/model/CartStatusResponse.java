/*
 * Holds a cart status reply: a price summary, a code and a message. The fields are read only, with
 * a fallback summary.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.PriceSummary;

public class CartStatusResponse {

    PriceSummary cartDetails;
    String code;
    String msg;

    /**
     * Each call makes a new empty PriceSummary while none is set.
     */
    public PriceSummary getCartTotalDetails() { return cartDetails != null ? cartDetails : new PriceSummary(); }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

}
