/*
 * One cart line as exchanged with the server. It holds the warehouse item, the weight, the
 * selected attributes, the slot, the total and the delivery window. Getters turn absent values
 * into usable defaults: an empty attribute list, an empty slot ID and empty date strings. Special
 * instructions are the exception and come back as null when blank. getWeightString and
 * getFormattedDeliveryDate build display text from these fields through AppUtils and DateUtils.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.DateUtils;
import com.privaza.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of an order: the warehouse item, weight, chosen attributes, slot, total and delivery
 * window.
 */
public class CartItem
{
    /**
     * Returned as is by getID, so it is null when the field was never set.
     */
    String _id;

    WarehouseMeatItem i;        // warehouse meat item details
    double n;                   // weight
    List<ItemAttribute> a;      // selected attributes
    TimeSlot wcs;               // slot
    double ta;                  // total

    String si;                  // special instructions
    String dby;                 // delivery by date
    String dsy;                 // delivery start by date
    String b;
    String h;                   // hash



    public String getID(){ return _id; }
    public WarehouseMeatItem getWarehouseMeatItemDetails(){ return i; }
    public double getWeight(){ return n; }
    /**
     * Appends the item's quantity unit and adds "s" unless the weight is exactly 1, so 1.5 with
     * unit kg ends in "kgs". Any exception, such as a missing item, falls back to Java's plain
     * double text, e.g. "1.5".
     */
    public String getWeightString(){

        try {
            // The unit comes from the warehouse item's meat details. A null item or null details
            // throws here, and the fallback below is used.
            String string = AppUtils.formatDouble(getWeight()) + " " + getWarehouseMeatItemDetails().getMeatItemDetais().getQuantityUnit();
            if (getWeight() != 1)
                string = string + "s";

            return string;
        }catch (Exception e){
            // Uses plain double text with no unit, so a weight of 2 becomes "2.0".
            return n+"";
        }
    }
    public double getTotal(){ return ta; }
    public String getHash(){ return h; }


    public List<ItemAttribute> getSelectedAttributes() {
        // The new list is stored before it is returned, so items added to the result are kept in
        // this object.
        if(a==null)a = new ArrayList<>();
        return a;
    }
    /**
     * Returns "" rather than null when no slot is set.
     */
    public String getSlotID() {
        // Both the null and the empty case give "", so callers cannot tell "no slot" from "slot
        // with an empty ID".
        if(wcs!=null)return wcs.getID();
        return "";
    }
    /**
     * Returns the trimmed text, or null when it is blank or whitespace-only. The date getters
     * below return "" instead.
     */
    public String getSpecialInstructions(){

        // " rare " gives "rare", while "   " gives null.
        if(si!=null && si.trim().length()>0)
            return si.trim();
        return null;
    }
    public String getDeliveryByDate() {
        if(dby==null) return "";
        return dby;
    }
    public String getDeliveryStartByDate() {
        if(dsy==null) return "";
        return dsy;
    }
    /**
     * With a start time set, this gives "day month, start to end". Without one it gives a single
     * time, and dby supplies the day and end time either way.
     */
    public String getFormattedDeliveryDate(){

        // dsy counts only when it has non-space text. The day and the end time are both read from
        // dby, so dby has to be set in either branch.
        if(dsy!=null && dsy.trim().length()>0)
            return DateUtils.convertUtcToFormat(dby,"dd MMM")+", "+DateUtils.convertUtcToFormat(dsy, "hh:mm a")+" to "+DateUtils.convertUtcToFormat(dby, "hh:mm a");
        else
            return DateUtils.convertUtcToFormat(dby,"dd MMM")+", "+DateUtils.convertUtcToFormat(dby, "hh:mm a");
    }

    /**
     * The raw value is stored, null included. getDeliveryByDate turns null into "" when read.
     */
    public void setDeliveryByDate(String deliveryByDate) {
        this.dby = deliveryByDate;
    }

    public void setDeliveryStartByDate(String deliveryStartByDate) {
        this.dsy = deliveryStartByDate;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.si = specialInstructions;
    }

    /**
     * The list is stored as given, and getSelectedAttributes returns that same reference.
     */
    public void setSelectedAttributes(List<ItemAttribute> selectedAttributes) {
        this.a = selectedAttributes;
    }

    public void setWeight(double weight) {
        this.n = weight;
    }

    public void setTotal(double total) {
        this.ta = total;
    }

    public void setHash(String hash) {
        this.h = hash;
    }
}
