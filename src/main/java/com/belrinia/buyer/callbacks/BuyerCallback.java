/*
 * Callback reporting a buyer request's status flag, message and resulting details.
 */
package com.belrinia.buyer.callbacks;

import com.belrinia.buyer.model.BuyerDetails;

public interface BuyerCallback {
    void onResult(boolean status, String message, BuyerDetails data);
}
