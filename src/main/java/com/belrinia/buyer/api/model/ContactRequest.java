package com.belrinia.buyer.api.model;

public class ContactRequest {

    String c;
    String whi;
    String i;

    /**
     * Leaves all three IDs null.
     */
    public ContactRequest() {}

    public ContactRequest(String cId, String wID, String id) {
        this.c = cId;
        this.whi = wID;
        this.i = id;
    }
}
