/*
 * Request body holding three IDs, c, whi and i. They are set together by the three-argument
 * constructor.
 */
package com.belrinia.buyer.api.model;

public class SlotsRequest {

    String c;
    String whi;
    String i;

    /**
     * Leaves all three IDs null.
     */
    public SlotsRequest() {}

    public SlotsRequest(String cId, String wID, String id) {
        this.c = cId;
        this.whi = wID;
        this.i = id;
    }
}
