/*
 * Holds the reply to an item update: a price summary, new delivery value, new hash, item amount
 * and message.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.PriceSummary;

public class UpdateResponse {

    PriceSummary cartDetails;
    String dby;
    String h;

    /**
     * The amount is kept as a float and widened to double by getUpdatedPrice, so 0.1f comes out as
     * 0.10000000149011612.
     */
    float itemAmount;
    String msg;

    /**
     * A new empty PriceSummary is returned on each call while none is set.
     */
    public PriceSummary getCartTotalDetails() {
        return cartDetails != null ? cartDetails : new PriceSummary();
    }

    public String getMessage() { return msg; }

    public String getUpdatedDeliveryDate() {        return dby;     }

    public String getUpdatedHash() {   return h;   }

    public double getUpdatedPrice() {       return itemAmount;      }

}
