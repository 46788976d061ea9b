/*
 * STAND-IN for Paytm's PG SDK merchant (com.paytm.pgsdk.PaytmMerchant), which no registry here
 * serves. Not the vendor's code: it holds the checksum generation and verification URLs.
 */
package com.paytm.pgsdk;

public class PaytmMerchant {

    final String checksumGenerationURL;
    final String checksumVerificationURL;

    /**
     * The URLs are only stored; no checksum request is ever made.
     */
    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumVerificationURL = checksumVerificationURL;
    }
}
