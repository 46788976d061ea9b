/*
 * Holds one line of a placed order as read from its short-named fields, and exposes those fields
 * through getters with readable names. Some getters add defaults: feedback presence is derived
 * from the feedback id, and attributes and status reason are never returned as null. A few setters
 * let amounts, hash, weight and attributes be replaced after the object is built.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PlacedOrderItem
{
    String _id;
    /**
     * ta is the amount getTotal returns and setTotal replaces; ita is kept apart as the initial
     * total and has no setter here.
     */
    double ta;
    String h;

    /**
     * f is the feedback id; isSubmittedFeedback treats null and "" alike as no feedback given.
     */
    String f;

    List<ItemAttribute> a;
    float n;
    double ita;

    /**
     * A numeric code with no range check; getStatusString turns it into a label.
     */
    int status;

    Product i;
    /**
     * si is public, so it can be read or written directly as well as through
     * getSpecialInstructions.
     */
    public String si;


    /**
     * csbyr backs isAssignedToCustomerSupport and stays false unless a value is filled in.
     */
    boolean csbyr;
    String sr;


    public String getID()
    {
        return _id;
    }

    public String getFeedbackID() {
        return f;
    }

    public boolean isSubmittedFeedback() {

        String feedbackID=getFeedbackID();
        // Only emptiness is checked, not content: f = "" gives false, and any non-empty string,
        // even a single space, gives true.
        if(feedbackID != null && feedbackID.length() > 0) {
            return true;
        }
        return false;
    }

    public double getTotal()
    {
        return ta;
    }
    public double getInitialTotalAmount()
    {
        return ita;
    }

    public String getHash()
    {
        return h;
    }

    public List<ItemAttribute> getSelectedAttributes()
    {
        // Unlike Order.getOrderItems, the empty list is stored, so additions made through the
        // returned list persist.
        if(a == null)
        {
            a = new ArrayList<>();
        }
        return a;
    }

    public float getQuantity()
    {
        return n;
    }

    public int getStatus()
    {
        return status;
    }

    public String getStatusString()
    {
        // Codes 0 to 9 map to labels, and anything else gives "". Order filters out 5 and 6 when
        // collecting items for feedback.
        if(status == 0)
        {
            return "Ordered";
        }
        else if(status == 1)
        {
            return "Processing";
        }
        else if(status == 2)
        {
            return "Processed";
        }
        else if(status == 3)
        {
            return "Delivering";
        }
        else if(status == 4)
        {
            return "Delivered";
        }
        else if(status == 5)
        {
            return "Rejected";
        }
        else if(status == 6)
        {
            return "Failed";
        }
        else if(status == 7)
        {
            return "Acknowledged";
        }
        else if(status == 8)
        {
            return "Assigned";
        }
        else if(status == 9)
        {
            return "Picked up";
        }
        return "";
    }

    public String getSpecialInstructions() {
        return si;
    }

    public String getStatusReason() {
        // null is replaced by "" and stored, so this never returns null.
        if(sr == null) {
            sr = "";
        }
        return sr;
    }

    public Product getMeatItemDetails()
    {
        return i;
    }

    public boolean isAssignedToCustomerSupport()
    {
        return csbyr;
    }

    // SETTERS
    public void setWeight(float weight)
    {
        // The weight is stored in n, the same field getQuantity returns.
        this.n = weight;
    }
    public void setTotal(double total)
    {
        this.ta = total;
    }
    public void setHash(String hash)
    {
        this.h = hash;
    }
    public void setSelectedAttributes(List<ItemAttribute> selectedAttributes)
    {
        this.a = selectedAttributes;
    }

}
