package com.belrinia.buyer.api.model;

/**
 * Body that carries only a wallet ID.
 */
public class WalletRequest {

    String wmi ;

    public WalletRequest(String walletId){this.wmi = walletId;}
}
