/*
 * Groups orders under one date; the date and list are replaced with empty values when they are
 * null on first read or first add, so getDate, getOrdersList and addOrder never return or write to
 * a null.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class OrderDay {

    // Constructors
    public OrderDay(String date, List<Order> ordersList){
        this.date = date;
        this.ordersList = ordersList;
    }

    // Variables
    String date;
    List<Order> ordersList;

    // Methods
    public void addOrder(Order order){
        if(ordersList ==null)
            ordersList = new ArrayList<>();
        ordersList.add(order);
    }

    // Getters
    public String getDate() {
        if(date ==null)
            date = "";
        return date;
    }
    public List<Order> getOrdersList() {
        if(ordersList ==null)
            ordersList = new ArrayList<>();
        return ordersList;
    }


    // Setters
    public void setOrdersList(List<Order> ordersList) {
        this.ordersList = ordersList;
    }
}
