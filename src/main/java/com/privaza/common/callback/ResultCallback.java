/*
 * Callback whose single method receives an error flag, a reference string and a message.
 */
package com.privaza.common.callback;

public interface ResultCallback {
    void onResult(boolean error, String reference, String message);
}
