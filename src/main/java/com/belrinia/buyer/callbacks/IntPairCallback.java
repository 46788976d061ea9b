package com.belrinia.buyer.callbacks;

/**
 * Callback carrying two int results; what each value means is set by the caller.
 */
public interface IntPairCallback {
    void onResult(int value1, int value2);
}
