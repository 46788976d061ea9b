/*
 * Holds a payment order's amount, currency, receipt, ID, capture flag and status. Only the ID and
 * status can be read.
 */
package com.belrinia.buyer.api.model;

public class PaymentOrder {

    /**
     * The amount is a whole number (long), unlike the double amounts in PaymentRecord and
     * PaymentRequest.
     */
    long amount ;
    String currency ;
    String receipt ;
    String id ;
    boolean payment_capture;
    String status ;

    public String getID() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
