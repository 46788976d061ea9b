/*
 * Holds one item's rating and comments, all fixed by the constructor except the comments, which
 * setComments can replace.
 */
package com.belrinia.buyer.model;

public class OrderItemFeedback
{
    String o;
    String m;
    float r;
    String c;

    public OrderItemFeedback(String orderItemID, String itemName, float rating, String comments)
    {
        this.o = orderItemID;
        this.m = itemName;
        this.r = rating;
        this.c = comments;
    }

    /**
     * Returns an empty string instead of null for a missing item ID.
     */
    public String getOrderItemID()
    {
        return o == null ? "" : o;
    }

    public float getRating()
    {
        return r;
    }
    public String getComments()
    {
        return c;
    }

    public void setComments(String updatedComments)
    {
        this.c = updatedComments;
    }



}
