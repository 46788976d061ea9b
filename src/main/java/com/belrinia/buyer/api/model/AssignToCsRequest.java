/*
 * Builds the request from either full order items or ready-made IDs. Both constructors fill the
 * query q and the ID list i.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.PlacedOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer support request: the buyer's query and the IDs of the order items it is about.
 */
public class AssignToCsRequest {

    String q;           // query
    List<String> i;     // order item ids

    public AssignToCsRequest(List<PlacedOrderItem> orderItems, String query) {
        this.q = query;
        // With a null orderItems the list stays empty, so the request still carries a non-null i.
        this.i = new ArrayList<>();
        if (orderItems != null) {
            for (int n = 0; n < orderItems.size(); n++)
                this.i.add(orderItems.get(n).getID());
        }
    }

    public AssignToCsRequest(String query, List<String> orderItemIds) {
        this.q = query;
        // The list is stored as given, so it can be null and later changes to it show up in this
        // request.
        this.i = orderItemIds;
    }

}
