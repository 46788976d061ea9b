/*
 * Handles the pick from the list of cancellable items: it asks for a reason and passes on the
 * picked position, which the reason listener uses to find the item in the list kept here.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.CodeCallback;
import com.belrinia.buyer.model.PlacedOrderItem;

import java.util.List;

class CancelItemSelectListener implements CodeCallback {
    final CancelOptionsListener parent;
    final List<PlacedOrderItem> items;

    CancelItemSelectListener(CancelOptionsListener parent, List<PlacedOrderItem> items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void onCode(int position) {
        this.parent.activity.showSimpleInput("Why do you want to cancel?", "Reason", new CancelItemReasonListener(this, position));
    }
}
