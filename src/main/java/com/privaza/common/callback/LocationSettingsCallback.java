/*
 * Reports success, an int code and a message; BaseFragment passes location-settings outcomes
 * through it.
 */
package com.privaza.common.callback;

public interface LocationSettingsCallback {
    void onResult(boolean success, int code, String message);
}
