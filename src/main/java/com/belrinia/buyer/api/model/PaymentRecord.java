/*
 * Records a single payment's type, amount, transaction ID and payment ID. Only the amount can be
 * read back.
 */
package com.belrinia.buyer.api.model;

public class PaymentRecord {

    int pt ;
    double amt ;
    String tid ;
    String pid ;

    public PaymentRecord(int paymentType, double amt, String tid, String pid) {

        this.pt = paymentType;
        this.amt = amt;
        this.tid = tid;
        this.pid = pid ;
    }

    public double getAmount() {         return amt;     }

}
