package com.belrinia.buyer.api.model;

/**
 * Pairs an item ID with its item stock detail ID.
 */
public class IdPair {

    String is, isd ;

    public IdPair(String itemId, String itemStockDetailId){
        this.is = itemId;
        this.isd = itemStockDetailId;
    }
}
