/*
 * Wraps a buyer's details with an optional stats block of order totals and discounts. Each stats
 * getter reads from that block and returns 0 when it is null, so callers can read counts and
 * totals without checking for it.
 */
package com.belrinia.buyer.model;

public class BuyerSummary {

    BuyerDetails user;
    Stats stats;

    /**
     * Inner stats block. Only count, final_total and the coupon and membership fields are read by
     * the outer getters.
     */
    class Stats {
        int count;
        double total;
        double discount;
        double coupon_discount;
        double membership_discount;
        double membership_order_discount;
        double membership_delivery_discount;
        double final_total;
    }

    public BuyerDetails getBuyerDetails() {
        return user;
    }

    public int getOrdersCount() {
        if(stats != null) {
            return stats.count;
        }
        return 0;
    }

    public double getFinalTotal() {
        if(stats != null) {
            return stats.final_total;
        }
        return 0;
    }

    public double getCouponDiscount() { if(stats != null) { return stats.coupon_discount; } return 0; }

    public double getMembershipDiscount() {
        if(stats != null) { return stats.membership_discount; }
        return 0;
    }

    public double getMembershipOrderDiscount() {
        if(stats != null) { return stats.membership_order_discount; }
        return 0;
    }

    public double getMembershipDeliveryDiscount() {
        if(stats != null) { return stats.membership_delivery_discount; }
        return 0;
    }
}
