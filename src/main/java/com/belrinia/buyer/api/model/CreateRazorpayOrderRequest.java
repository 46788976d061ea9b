/*
 * Request body holding receipt, amount, currency and a payment_capture flag.
 */
package com.belrinia.buyer.api.model;

/**
 * Body of createrazorpayorder; the amount is in paise. Mirrors PaymentOrder.
 */
public class CreateRazorpayOrderRequest {

    String receipt;
    /**
     * The amount is a whole number of paise, so 250.50 rupees is passed as 25050.
     */
    long amount;
    String currency;
    boolean payment_capture;

    public CreateRazorpayOrderRequest(String receipt, long amount, String currency, boolean paymentCapture) {
        this.receipt = receipt;
        this.amount = amount;
        this.currency = currency;
        this.payment_capture = paymentCapture;
    }

}
