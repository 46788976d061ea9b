/*
 * Collects an order's values: an ID, the delivery value, a total, the selected attributes, two
 * string values and the whole AddressRecord.
 */
package com.belrinia.buyer.api.model;

import com.privaza.common.p.AddressRecord;
import com.belrinia.buyer.model.ItemAttribute;

import java.util.List;

public class OrderRequest {

    String i, dby, wcs, si ;
    double n ;
    List<ItemAttribute> a ;
    /**
     * The AddressRecord is kept as one object, not flattened into separate fields as in
     * AddressDetails.
     */
    AddressRecord ad ;

    public OrderRequest(String id, String wcs, String dby, double total, List<ItemAttribute> items, AddressRecord address, String si) {
        this.i = id;
        this.dby = dby;
        this.n = total;
        this.a = items;
        this.wcs = wcs;
        this.ad = address;
        this.si = si;
    }

}
