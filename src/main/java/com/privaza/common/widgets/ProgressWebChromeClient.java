/*
 * A WebChromeClient that forwards each progress change of a WebView to a callback.
 */
package com.privaza.common.widgets;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page load progress (0 to 100) to a ProgressCallback.
 */
public class ProgressWebChromeClient extends WebChromeClient {

    ProgressCallback callback;

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public ProgressWebChromeClient(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // super runs first so the default handling is kept.
        super.onProgressChanged(view, newProgress);
        // A null callback is allowed, and progress is then dropped.
        if (callback != null) {
            callback.onProgress(newProgress);
        }
    }
}
