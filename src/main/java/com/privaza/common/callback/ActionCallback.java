/*
 * Callback with no arguments; BaseFragment runs it on confirm-button and snackbar-action clicks.
 */
package com.privaza.common.callback;

public interface ActionCallback {
    void onAction();
}
