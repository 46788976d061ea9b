package com.belrinia.buyer.model;

/**
 * Price breakdown for a cart, in float amounts.
 */
public class PriceSummary {
    float deliveryCharges;
    float surCharges;
    float govtTaxes;
    float serviceCharges;
    float mdi;          // membership discount
    float ccd;          // coupon discount
    float modi;         // membership order discount
    float mdcdi;        // membership delivery charges discount
    float cccb;         // coupon cashback

    String cc;          // coupon code
    float ta;           // total
    String msg;
    String totalMessage;


    public float getCouponCashback() {
        return cccb;
    }
    public String getCouponCode() {
        return cc;
    }
    public float getMembershipDiscount() {
        return mdi;
    }
    public float getCouponDiscount() {
        return ccd;
    }
    public float getSurCharges() {
        return surCharges;
    }
    public float getDeliveryCharges() {
        return deliveryCharges;
    }
    public float getGovtTaxes() {
        return govtTaxes;
    }
    public float getServiceCharges() {
        return serviceCharges;
    }
    public float getTotal()
    {
        return ta;
    }
    /**
     * Rebuilds the subtotal from the total by adding back the coupon and membership
     * discounts and removing all charges and taxes. For example, ta 500, ccd 50, mdi 20 and
     * delivery 30 give 540. modi, mdcdi and cccb do not enter it.
     */
    public float getSubTotal()
    {
        return ta + ccd + mdi - deliveryCharges - serviceCharges - surCharges - govtTaxes;
    }
    public String getTotalMessage() {
        return totalMessage;
    }
    public String getMessage() {
        return msg;
    }

    String deliveryChargesMessage;

    public String getDeliveryChargesMessage() {
        return deliveryChargesMessage;
    }


}
