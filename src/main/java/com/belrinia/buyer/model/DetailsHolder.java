/*
 * Container that carries at most one object of each of four kinds, a cart item, a warehouse meat
 * item, a day summary and a banner message, so they can be passed around as a single value. The
 * no-argument constructor leaves every slot null, getters return null for slots never set, and
 * each setter returns this so a holder can be built in one chained expression such as new
 * DetailsHolder().setDayDetails(day).
 */
package com.belrinia.buyer.model;

public class DetailsHolder {

    // Constructors
    public DetailsHolder(){

    }

    // Variables
    CartItem cartItemDetails;
    WarehouseMeatItem warehouseMeatItemDetails;
    DaySummary dayDetails;
    Banner messageDetails;

    // Getters
    public CartItem getCartItemDetails() {
        return cartItemDetails;
    }
    public DaySummary getDayDetails() {
        return dayDetails;
    }
    public Banner getMessageDetails() {
        return messageDetails;
    }
    public WarehouseMeatItem getWarehouseMeatItemDetails() {
        return warehouseMeatItemDetails;
    }

    // Setters
    public DetailsHolder setCartItemDetails(CartItem cartItemDetails) {
        this.cartItemDetails = cartItemDetails;
        return this;
    }

    public DetailsHolder setDayDetails(DaySummary dayDetails) {
        this.dayDetails = dayDetails;
        return this;
    }

    public DetailsHolder setMessageDetails(Banner messageDetails) {
        this.messageDetails = messageDetails;
        return this;
    }

    public DetailsHolder setWarehouseMeatItemDetails(WarehouseMeatItem warehouseMeatItemDetails) {
        this.warehouseMeatItemDetails = warehouseMeatItemDetails;
        return this;
    }
}
