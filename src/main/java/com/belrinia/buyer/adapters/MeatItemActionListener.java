/*
 * Callbacks a meat item row uses to report selection, add-to-cart or an availability request, each
 * keyed by position.
 */
package com.belrinia.buyer.adapters;

public interface MeatItemActionListener {
    void onItemSelected(int index);
    void onAddToCart(int index);
    void onNotifyWhenAvailable(int index);
}
