/*
 * Holds only a transaction ID. It is read through getTransactionID.
 */
package com.belrinia.buyer.api.model;

public class TransactionResponse {

    String tid;

    public String getTransactionID() {
        return tid;
    }

}
