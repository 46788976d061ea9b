package com.privaza.common.callback;

/**
 * showTwoButtonDialog hands this to TwoButtonDialog, and it carries an action code and a message.
 */
public interface ErrorCallback {

    void onError(int actionCode, String message);
}
