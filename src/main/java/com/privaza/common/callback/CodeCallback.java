/*
 * Callback interface whose single method receives one int code.
 */
package com.privaza.common.callback;

public interface CodeCallback {
    void onCode(int code);
}
