/*
 * Turns the sender's and receiver's referral rewards into display sentences. Each side has a value
 * type, a value, a cap and a minimum order. Type "p" in any letter case gives a percentage offer;
 * any other type gives a fixed rupee amount.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.AppUtils;

public class ReferralOffer {

    String sdt;
    double sdi;
    double smdi;
    double smo;

    String rdt;
    double rdi;
    double rmdi;
    double rmo;

    String std;
    String exd;

    public String getFormatterReferralOfferDetails() {
        String receiverOffer = getReceiverOffer();
        String senderOffer = getSenderOffer();

        // Compares the doubles exactly. Equal minimums, such as both 500, give one shared
        // threshold clause; otherwise each side gets its own, such as 500 for the sender and 300
        // for the buddy.
        if(getReceiverMinimumOrder()==getSenderMinimumOrder()) {
            return "Refer a friend & we'll give you "+senderOffer+" & your buddy "+receiverOffer+" on your next orders above Rs."+ AppUtils.formatGroupedNumber(getReceiverMinimumOrder());
        }
        else {
            return "Refer a friend & we'll give you "+senderOffer+" on min order of Rs."+AppUtils.formatGroupedNumber(getSenderMinimumOrder())+" & your buddy "+receiverOffer+" on min order of Rs."+AppUtils.formatGroupedNumber(getReceiverMinimumOrder());
        }
    }
    
    /**
     * The cap clause appears only when rmdi is above 0. For example, type p, value 10 and cap 100
     * give the percentage, "% off" and a max Rs. clause for 100.
     */
    public String getReceiverOffer() {
        if(getReceiverDiscountValueType().equalsIgnoreCase("p")) {
            return AppUtils.formatDouble(getReceiverDiscountValue())+"% off"+(getReceiverMaximumDiscount()>0?" (max Rs."+AppUtils.formatGroupedNumber(getReceiverMaximumDiscount())+")":"");
        }
        else {
            return "Rs."+AppUtils.formatGroupedNumber(getReceiverDiscountValue())+" off";
        }
    }
    
    public String getSenderOffer() {
        if(getSenderDiscountValueType().equalsIgnoreCase("p")) {
            return AppUtils.formatDouble(getSenderDiscountValue())+"% off"+(getSenderMaximumDiscount()>0?" (max Rs."+AppUtils.formatGroupedNumber(getSenderMaximumDiscount())+")":"");
        }
        else {
            return "Rs."+AppUtils.formatGroupedNumber(getSenderDiscountValue())+" off";
        }
    }

    /**
     * Null becomes empty so getSenderOffer can call equalsIgnoreCase on it, which sends a missing
     * type to the fixed-amount branch.
     */
    public String getSenderDiscountValueType() {
        if(sdt == null) { return ""; }
        return sdt;
    }

    public double getSenderDiscountValue() {
        return sdi;
    }

    public double getSenderMaximumDiscount() {
        return smdi;
    }

    public double getSenderMinimumOrder() {
        return smo;
    }

    public String getReceiverDiscountValueType() {
        if(rdt == null) { return ""; }
        return rdt;
    }

    public double getReceiverDiscountValue() {
        return rdi;
    }

    public double getReceiverMaximumDiscount() {
        return rmdi;
    }

    public double getReceiverMinimumOrder() {
        return rmo;
    }
    
    

    public String getStartDate() {
        return std;
    }

    public String getExpiryDate() {
        return exd;
    }

}
