/*
 * STAND-IN for Paytm's PG SDK order (com.paytm.pgsdk.PaytmOrder), which no registry here serves.
 * Not the vendor's code: it holds the request parameters (ORDER_ID, MID, TXN_AMOUNT, ...).
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    final Map<String, String> requestParams;

    public PaytmOrder(Map<String, String> requestParams) {
        this.requestParams = new HashMap<>(requestParams);
    }
}
