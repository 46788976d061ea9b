/*
 * Pairs a payment ID with an amount, set once in the constructor.
 */
package com.belrinia.buyer.api.model;

public class PaymentRequest {

    String pid ;
    double amt ;

    public PaymentRequest(String pid, double amt) {
        this.pid = pid;
        this.amt = amt;
    }
}
