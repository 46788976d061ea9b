/*
 * Holds a wallet's ID and balance, both with getters only.
 */
package com.belrinia.buyer.model;

public class WalletBalance {
    String _id;
    double ba;  // balance


    public double getBalance(){
        return ba;
    }

    public String getID(){
        return  _id;
    }
}
