/*
 * Holds one dated override for an attribute option: the date, whether the option is available
 * then, its price difference and a reason. AttributeOption.getOptionDetailsForDate reads these
 * entries.
 */
package com.belrinia.buyer.model;

public class OptionAvailability {
    String _id;
    String dstr;    // date
    boolean a;      // available
    double pd;      // price difference

    String ar;      // availability reason


    /**
     * Leaves a false and pd at 0 until the fields are set.
     */
    public OptionAvailability(){}

    public OptionAvailability(String _id, String date, boolean available, double priceDifference, String availabilityReason){
        this._id = _id;
        this.dstr = date;

        this.a = available;
        this.pd = priceDifference;

        this.ar = availabilityReason;
    }

    public String getID(){
        return _id;
    }
    public String getDate(){
        return dstr;
    }
    public boolean isAvailable() {
        return a;
    }
    public double getPriceDifference() {
        return pd;
    }
    /**
     * A null reason reads as an empty string.
     */
    public String getAvailabilityReason(){
        if(ar != null)
            return ar;
        return "";
    }

    public void setAvailabilityReason(String availabilityReason) {
        this.ar = availabilityReason;
    }
    public void setAvailability(boolean availability) {
        this.a = availability;
    }
}
