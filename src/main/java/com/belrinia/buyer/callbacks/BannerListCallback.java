/*
 * Callback with a single onResult method, used to hand back a banner list together with its
 * outcome.
 */
package com.belrinia.buyer.callbacks;

import com.belrinia.buyer.model.Banner;

import java.util.List;

/**
 * Delivers status, response code and message together with a list of Banner items.
 */
public interface BannerListCallback {
    void onResult(boolean status, int responseCode, String responseMessage, List<Banner> list);
}
