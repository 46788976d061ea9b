/*
 * Acts on the choice between cancelling the whole order and cancelling one item. Cancel order asks
 * for a reason and then calls the activity's cancelOrder. Cancel item collects the items, builds
 * one label per item and passes the same list to CancelItemSelectListener, so a picked row index
 * maps back to its item.
 */
package com.belrinia.buyer.activities;

import com.privaza.common.callback.CodeCallback;
import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.model.PlacedOrderItem;

import java.util.ArrayList;
import java.util.List;

class CancelOptionsListener implements CodeCallback {
    final OrderDetailsActivity activity;
    final String[] options;

    CancelOptionsListener(OrderDetailsActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onCode(int position) {
        String option = this.options[position];

        // Options are matched by their text, not by position, so the labels in the array the
        // activity builds must stay equal to these strings.
        if (option.equalsIgnoreCase("Cancel order")) {
            this.activity.showSimpleInput("Why do you want to cancel?", "Reason", new CancelOrderReasonListener(this));
        } else if (option.equalsIgnoreCase("Cancel item")) {
            List<PlacedOrderItem> cancellableItems = new ArrayList<>();

            for (int i = 0; i < this.activity.order.getOrderItems().size(); i++) {
                // Items whose status string is Failed or Rejected, in any case, are left out, and
                // every other item counts as cancellable.
                if (!(this.activity.order.getOrderItems().get(i).getStatusString().equalsIgnoreCase("Failed") || this.activity.order.getOrderItems().get(i).getStatusString().equalsIgnoreCase("Rejected"))) {
                    cancellableItems.add(this.activity.order.getOrderItems().get(i));
                }
            }

            int i = 0;
            if (cancellableItems.size() > 0) {
                List<String> items = new ArrayList<>();
                while (i < cancellableItems.size()) {
                    PlacedOrderItem orderItem = cancellableItems.get(i);

                    // Each label is the item name, then on a new line appName followed by the
                    // formatted total, then the quantity and unit. An s is added unless the
                    // quantity is exactly 1.0, so a quantity of 2 gets the s and a quantity of 1
                    // does not.
                    items.add(orderItem.getMeatItemDetails().getName()
                            + "\n" + this.activity.appName + AppUtils.formatDouble(orderItem.getTotal())
                            + ", " + AppUtils.formatFloat(orderItem.getQuantity()) + " " + orderItem.getMeatItemDetails().getQuantityUnit() + (orderItem.getQuantity() != 1.0f ? "s" : "")
                    );
                    i++;
                }

                this.activity.showList("Select item", items, new CancelItemSelectListener(this, cancellableItems));
                return;
            }

            // Reached when the order has no items, or when every item is Failed or Rejected.
            this.activity.showToast("No items to cancel");
        }
    }
}
