/*
 * STAND-IN for Paytm's PG SDK service (com.paytm.pgsdk.PaytmPGService), which no registry here
 * serves. Not the vendor's code. This is a billing stand-in: it never opens a payment page and
 * never takes money. Every transaction is answered as unpaid, through the callback's failure path.
 * Only a test's own call to setTestSuccessResponse makes the next transaction report success.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private static final PaytmPGService stagingService = new PaytmPGService("staging");
    private static final PaytmPGService productionService = new PaytmPGService("production");

    private static Bundle testSuccessResponse;

    final String environment;
    PaytmOrder order;
    PaytmMerchant merchant;

    private PaytmPGService(String environment) {
        this.environment = environment;
    }

    public static PaytmPGService getStagingService() {
        return stagingService;
    }

    public static PaytmPGService getProductionService() {
        return productionService;
    }

    /**
     * TEST HOOK: the next startPaymentTransaction reports onTransactionSuccess with this response
     * (e.g. with "TXNID"), once. Never called by the app.
     */
    public static synchronized void setTestSuccessResponse(Bundle response) {
        testSuccessResponse = response;
    }

    private static synchronized Bundle takeTestSuccessResponse() {
        Bundle response = testSuccessResponse;
        testSuccessResponse = null;
        return response;
    }

    /**
     * The client certificate (the app passes null) is not used.
     */
    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
        this.merchant = merchant;
    }

    /**
     * Answers on the main thread, as the real payment page would after it closes.
     */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        final Bundle successResponse = takeTestSuccessResponse();
        final String orderId = (order != null) ? order.requestParams.get("ORDER_ID") : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (successResponse != null) {
                    callback.onTransactionSuccess(successResponse);
                    return;
                }
                Bundle response = new Bundle();
                response.putString("ORDERID", orderId);
                response.putString("STATUS", "TXN_FAILURE");
                response.putString("RESPMSG", "Payments are not available in this build");
                callback.onTransactionFailure("Payments are not available in this build", response);
            }
        });
    }
}
