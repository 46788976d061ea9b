/*
 * Wraps a single reference ID in a public field.
 */
package com.belrinia.buyer.api.model;

public class ReferenceRequest {

    public String rid ;

    public ReferenceRequest(String rid) {
        this.rid = rid;
    }
}
