/*
 * One dated availability entry for an item: whether it can be ordered that day, why not, and its
 * prices. Availability and reason can change after construction, which WarehouseMeatItem does when
 * it applies holidays and stock.
 */
package com.belrinia.buyer.model;

public class DateAvailability
{
    String _id;
    String dstr;        // date
    boolean a;          // available
    String ar;          // availability reason
    double opr;         // selling price
    double apr;         // actual selling price
    double pr;          // buying price


    /**
     * Uses the selling price as the actual selling price too.
     */
    public DateAvailability(String _id, String date, boolean available, double sellingPrice) {
        this(_id, date,available, sellingPrice, sellingPrice);
    }

    public DateAvailability(String _id, String date, boolean available, double sellingPrice, double actualSellingPrice) {
        this._id = _id;
        this.dstr = date;
        this.a = available;
        this.opr = sellingPrice;
        this.apr = actualSellingPrice;
    }

    public String getDate(){
        return dstr;
    }
    public boolean isAvailable() {
        return a;
    }
    public void setAvailability(boolean available)
    {
        this.a = available;
    }
    public String getAvailabilityReason() {
        if(ar!=null)
            return ar;
        return "";
    }
    public void setAvailabilityReason(String availabilityReason)
    {
        this.ar = availabilityReason;
    }
    public double getSellingPrice(){
        return opr;
    }

    public double getActualSellingPrice() {
        // A zero or negative actual price falls back to opr. With opr 250, apr 0 gives 250 and apr
        // 230 gives 230.
        return apr<=0? opr:apr;
    }

    public double getBuyingPrice(){
        return pr;
    }
    public String getID() {
        return _id;
    }
}
