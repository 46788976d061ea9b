package com.belrinia.buyer.api.model;

/**
 * Add-to-cart reply. alreadyPresent reads false when absent.
 */
public class AddToCartResponse {

    String code;
    String msg;
    boolean alreadyPresent;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public boolean isAlreadyPresent() {
        return alreadyPresent;
    }

}
