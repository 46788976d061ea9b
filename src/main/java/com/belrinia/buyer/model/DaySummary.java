/*
 * Summary of one day: a date, message, count and amount fixed by the constructor, plus an optional
 * category list and a formatted date that can be attached later by chaining setFormattedDate.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class DaySummary {

    // Constructors
    public DaySummary(String date, String msg, long count, double amount) {
        this.date = date;
        this.msg = msg;
        this.count = count;
        this.amount = amount;
    }

    // Variables
    String date;
    String formatted_date;
    String msg;
    long count;
    double amount;
    List<Category> c;   // categories

    // Getters
    public double getAmount() {
        return amount;
    }
    /**
     * When c is null a fresh empty list is returned on each call and not stored, so adding to it
     * does not change this summary.
     */
    public List<Category> getCategories() {
        if(c != null)
            return c;
        return new ArrayList<>();
    }
    public long getCount() {
        return count;
    }
    public String getDate() {
        return date;
    }
    /**
     * A null or blank formatted date falls back to the raw date.
     */
    public String getFormattedDate() {
        if(formatted_date != null && formatted_date.trim().length() > 0)
            return formatted_date;
        return date;
    }
    public String getMessage() {
        return msg;
    }

    // Setters
    public DaySummary setFormattedDate(String formatted_date) {
        this.formatted_date = formatted_date;
        return this;
    }
}
