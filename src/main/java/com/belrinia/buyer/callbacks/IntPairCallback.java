package com.belrinia.buyer.callbacks;

/**
 * Callback carrying the previously selected position (-1 when unknown) and the newly selected
 * one.
 */
public interface IntPairCallback {
    void onResult(int previousPosition, int position);
}
