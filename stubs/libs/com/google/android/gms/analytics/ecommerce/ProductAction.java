/*
 * STAND-IN for Google Analytics v4's ecommerce ProductAction
 * (com.google.android.gms.analytics.ecommerce.ProductAction), whose library no registry here
 * serves. Not the vendor's code: it holds the action ("purchase", "refund", ...) and the
 * transaction fields for a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        params.put("&ti", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        params.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        params.put("&tcc", couponCode);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        params.put("&tt", String.valueOf(tax));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        params.put("&ts", String.valueOf(shipping));
        return this;
    }

    public Map<String, String> toParams() {
        return new HashMap<>(params);
    }
}
