package com.belrinia.buyer.api.model;

import com.privaza.common.p.ApiResponse;

/**
 * Add-to-cart reply. It carries the ApiResponse fields: code, msg and alreadyPresent (false when
 * absent).
 */
public class AddToCartResponse extends ApiResponse {

}
