/*
 * Callback interface whose single method receives one String message.
 */
package com.privaza.common.callback;

public interface MessageCallback {
    void onMessage(String message);
}
