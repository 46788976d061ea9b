/*
 * Callback with a single onResult method, used to hand back membership tiers together with the
 * request's outcome.
 */
package com.belrinia.buyer.callbacks;

import com.belrinia.buyer.model.MembershipTier;

import java.util.List;

/**
 * Delivers a success flag, result code and message together with the membership tier list.
 */
public interface MembershipListCallback {
    void onResult(boolean success, int resultCode, String resultMessage, List<MembershipTier> membershipList);
}
