/*
 * Takes the reason typed after choosing Cancel order and passes it to the activity's cancelOrder,
 * which sends the request.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.CompletionListener;

class CancelOrderReasonListener implements CompletionListener {
    final CancelOptionsListener parent;

    CancelOrderReasonListener(CancelOptionsListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(String reason) {
        this.parent.activity.cancelOrder(reason);
    }
}
