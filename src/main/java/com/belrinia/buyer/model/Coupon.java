package com.belrinia.buyer.model;

/**
 * Terms of a discount coupon. The dates are returned as raw strings and may be null.
 */
public class Coupon {

    String _id;
    String cc;          // coupon code
    String dt;          // discount type
    double di;          // discount value
    double mo;          // minimum order value
    boolean pr;         // for pre-orders
    boolean ft;         // for first time order
    String std;         // start date
    String exd;         // expiry date
    double mdi;         // maximum discount


    public String getID(){ return _id; }
    public String getCouponCode() {
        return cc;
    }
    public boolean isForFirstTimeOrder() {
        return ft;
    }
    public boolean isForPreOrders() {
        return pr;
    }
    public double getMinimumOrderValue() {
        return mo;
    }
    public double getDiscountValue() {
        return di;
    }
    public double getMaximumDiscount() {
        return mdi;
    }
    /**
     * Returns "" instead of null, so callers can compare it directly.
     */
    public String getDiscountType() {
        if(dt==null) return "";
        return dt;
    }
    public String getStartDate() {
        return std;
    }
    public String getExpiryDate() {
        return exd;
    }
}
