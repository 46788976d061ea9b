/*
 * Listener interface whose single method is handed one String result.
 */
package com.privaza.common.callback;

public interface CompletionListener {
    void onComplete(String result);
}
