/*
 * One review's id, creation timestamp, comment text and rating. Comments come back trimmed or as
 * "" when absent, and the raw timestamp is passed to DateUtils.formatUtcTimestamp on every
 * getCreatedDate call rather than stored formatted.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.DateUtils;

public class Review {

    // Variables
    String _id;
    String cd;      // created date
    String c;       // comments
    float r;        // rating

    // Getters
    public String getComments() {
        if(c == null)
            return "";
        return c.trim();
    }
    public String getCreatedDate() {
        return DateUtils.formatUtcTimestamp(cd);
    }
    public String getID() {
        return _id;
    }

    public float getRating() {
        return r;
    }
}
