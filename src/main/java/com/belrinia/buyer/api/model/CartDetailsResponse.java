/*
 * Holds a cart reply: the price summary, the cart items, wallet balance, a transaction ID, server
 * time and a message. The list and summary getters return empty objects in place of null, but they
 * differ in what they keep.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.PriceSummary;
import com.belrinia.buyer.model.WalletBalance;

import java.util.ArrayList;
import java.util.List;

public class CartDetailsResponse {

    PriceSummary cartDetails ;

    List<CartItem> cartItems;

    WalletBalance wallet ;

    String tid;

    String serverTime;

    String msg;

    /**
     * The empty list is stored in the field, so items added to the returned list stay in this
     * response.
     */
    public List<CartItem> getCartItems() {  if(cartItems == null)   cartItems = new ArrayList<>();    return cartItems;      }

    /**
     * A new PriceSummary is made on each call while the field is null, so changes to it are lost.
     */
    public PriceSummary getCartTotalDetails() { return cartDetails != null ? cartDetails : new PriceSummary(); }

    public String getMessage() {
        return msg;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getTransactionID() {      return tid;     }

    public WalletBalance getWalletDetails() {   return wallet;      }



}
