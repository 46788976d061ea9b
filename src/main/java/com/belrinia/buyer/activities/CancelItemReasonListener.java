/*
 * Receives the reason typed for one item and starts the check-then-cancel flow; index is the row
 * picked and looks up the item in the same list that built the rows.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.CompletionListener;

class CancelItemReasonListener implements CompletionListener {
    final CancelItemSelectListener parent;
    final int index;

    CancelItemReasonListener(CancelItemSelectListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onComplete(String reason) {
        this.parent.parent.activity.checkAndCancelOrderItem(this.parent.items.get(this.index), reason);
    }
}
