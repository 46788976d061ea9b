/*
 * Wraps a single reason string in an object.
 */
package com.belrinia.buyer.api.model;

public class ErrorReason {

    String reason;

    public ErrorReason(String reason) {
        this.reason = reason;
    }
}
