/*
 * Carries the outcome of one call, with an optional payload of type T.
 */
package com.privaza.common.p;

/**
 * Outcome of a call: a success flag, a code, a message and, when there is one, the item.
 */
public class ApiResult<T> {
    /**
     * status is the success flag; code and message are stored as given, with no check that they
     * agree with it.
     */
    boolean status;
    int code;
    String message;
    T item;

    /**
     * This constructor leaves item null, so getItem returns null for results built without a
     * payload.
     */
    public ApiResult(boolean status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public ApiResult(boolean status, int code, String message, T item) {
        this(status, code, message);
        this.item = item;
    }

    public boolean getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getItem() {
        return item;
    }
}
