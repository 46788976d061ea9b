/*
 * Collects one cart entry's values for sending: an ID, a hash, a delivery value, a total, the
 * selected attributes and two string values.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.ItemAttribute;

import java.util.List;

public class CartRequest {

    String i, h, wcs, si ;
    double n ;
    List<ItemAttribute> a ;

    String dby ;

    public CartRequest(String id, String hash, String wcs, String dby, double total, List<ItemAttribute> items, String silverCoins) {
        this.i = id;
        this.h = hash;
        this.dby = dby;
        this.n = total;
        this.a = items;
        this.wcs = wcs;
        // The silverCoins argument is stored in si, kept separate from wcs.
        this.si = silverCoins;
    }

}
