package com.privaza.common.callback;

/**
 * Reports progress as current out of max, with a title and a type.
 */
public interface ProgressCallback {
    void onProgress(String title, int max, int current, int type);
}
