/*
 * Callback whose single method receives a success flag, an int code and a message.
 */
package com.privaza.common.callback;

public interface StatusCallback {
    void onStatus(boolean success, int code, String message);
}
