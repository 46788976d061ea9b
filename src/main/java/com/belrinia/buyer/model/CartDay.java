/*
 * Groups the cart items that share one date and totals them. The item list is created on demand by
 * addCartItem or getCartItems when null, so callers can add or iterate without null checks, and
 * getItemsCount and getTotalAmount both go through getCartItems for that reason.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class CartDay {

    // Constructors
    public CartDay(String date, List<CartItem> cartItems){
        this.date = date;
        this.cartItems = cartItems;
    }

    // Variables
    String date;
    String formatted_date;
    List<CartItem> cartItems;

    // Methods
    public void addCartItem(CartItem cartItem){
        if(cartItems ==null)
            cartItems = new ArrayList<>();
        cartItems.add(cartItem);
    }

    // Getters
    public List<CartItem> getCartItems() {
        if(cartItems ==null)
            cartItems = new ArrayList<>();
        return cartItems;
    }
    public String getDate() {
        if(date ==null)
            date = "";
        return date;
    }
    /**
     * Prefers a non-blank formatted date set through setFormattedDate and otherwise falls back to
     * the raw date, which may still be null here because this getter does not go through getDate.
     */
    public String getFormattedDate() {
        if(formatted_date != null && formatted_date.trim().length() > 0)
            return formatted_date;
        return date;
    }
    public int getItemsCount() {
        return getCartItems().size();
    }
    /**
     * Sums getTotal of each non-null item; null entries are skipped yet still counted by
     * getItemsCount. Example: items totalling 120.5 and 79.5 plus a null give 200.0 with a count
     * of 3.
     */
    public double getTotalAmount() {
        double total = 0;
        List<CartItem> cartItems = getCartItems();
        for(int i=0;i<cartItems.size();i++){
            if(cartItems.get(i) != null)
                total += cartItems.get(i).getTotal();
        }
        return total;
    }

    // Setters
    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }
    public CartDay setFormattedDate(String formatted_date) {
        this.formatted_date = formatted_date;
        return this;
    }
}
