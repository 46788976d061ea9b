/*
 * Shows each item of one order as a RecyclerView row. onCreateViewHolder inflates the row layout,
 * ItemViewHolder finds its views once, and onBindViewHolder fills in the name, quantity and total,
 * the option names and a status track. Every step works by position against one shared list, which
 * is set by the constructor or by setItems. getOptionName looks the item up again by the position
 * being bound. The status track is driven through setVisibilityOfAll, which switches whole groups
 * of step views on or off together. A row tap reaches OnItemSelectedListener as a position.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.belrinia.buyer.model.Product;
import com.belrinia.buyer.model.ProductAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of one order. Each row shows the name, quantity and total, the chosen options,
 * and a status track whose visible steps follow the item's status string.
 */
public class OrderItemStatusAdapter extends RecyclerView.Adapter<OrderItemStatusAdapter.ItemViewHolder> {

    /**
     * Used only during binding, to read the status colours from resources.
     */
    Context context;
    /**
     * The constructor stores this list as given, even when it is null. Only setItems replaces null
     * with an empty list.
     */
    List<PlacedOrderItem> items;
    /**
     * May be null. In that case rows are bound without any click handler.
     */
    OnItemSelectedListener listener;

    public OrderItemStatusAdapter(Context context, List<PlacedOrderItem> items, OnItemSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position. Status
     * visibility set for one row never carries over to another row.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 3 gives view type 3. onCreateViewHolder receives that type but inflates the
        // same layout for every type.
        return position;
    }

    /**
     * Sets one visibility on every non-null view in the array. Null entries, such as ids missing
     * from the layout, are skipped, and a null or empty array does nothing.
     */
    private void setVisibilityOfAll(View[] views, int visibility){
        if(views!=null && views.length>0){
            for(int i=0; i<views.length; i++){
                if(views[i]!=null)
                    views[i].setVisibility(visibility);
            }
        }
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public PlacedOrderItem getItem(int position) {
        // Only the upper bound is checked. A negative position goes straight to items.get.
        if(position < items.size())
            return items.get(position);
        return null;
    }

    /**
     * Resolves the display name of a selected option. It matches attributeID against the product's
     * attributes, then optionID against each option's value or ID. Returns "" when nothing
     * matches. The break only leaves the inner loop, so if several attributes share the ID, the
     * last match wins.
     */
    public String getOptionName(int orderItemPosition, String attributeID, String optionID) {
        String optionName = "";
        // The item is fetched again by position, so the option names come from whichever item is
        // at that position now.
        PlacedOrderItem orderItem = getItem(orderItemPosition);

        // The outer loop does not stop at the first attribute whose ID matches. Every attribute
        // with that ID is searched, and optionName is overwritten on each hit.
        for (int j = 0; j < orderItem.getMeatItemDetails().getAttributes().size(); j++) {
            if (attributeID.equals(orderItem.getMeatItemDetails().getAttributes().get(j).getID())) {
                ProductAttribute attribute = orderItem.getMeatItemDetails().getAttributes().get(j);
                for (int k = 0; k < attribute.getAvailableOptions().size(); k++) {
                    // An option matches on its value or on its ID. With optionID "2", an option
                    // whose value is "2" matches even when its ID is different.
                    if (optionID.equals(attribute.getAvailableOptions().get(k).getValue()) ||
                            optionID.equals(attribute.getAvailableOptions().get(k).getID())) {
                        optionName = attribute.getAvailableOptions().get(k).getName();
                        break;
                    }
                }
            }
        }

        return optionName;
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Any exception during binding is swallowed, and the row keeps whatever was set before it
        // was thrown.
        try {
            // items.get is used here rather than getItem, so an out-of-range position throws and
            // is caught by the handler below.
            final PlacedOrderItem orderItem = items.get(position);
            Product meatItemDetails = orderItem.getMeatItemDetails();

            if (orderItem != null) {
                holder.nameView.setText(meatItemDetails.getNameWithCategoryAndSize());
                // The unit gets an "s" for every quantity other than exactly 1, including 0. For
                // example, 2 of "kg" reads "2 kgs, ₹" followed by the grouped total.
                holder.quantityView.setText(AppUtils.formatGroupedNumber(orderItem.getQuantity()) + " " + meatItemDetails.getQuantityUnit() + (orderItem.getQuantity() != 1 ? "s" : "") + ", " + "₹" + AppUtils.formatGroupedNumber(orderItem.getTotal()));

                // Names are kept in the same order as the selections, so the joined text follows
                // the order in which they were selected.
                List<String> orderItemDetails = new ArrayList<>();
                // Adds one name per selected attribute. Selections that match no option still add
                // an empty entry.
                for (int k = 0; k < orderItem.getSelectedAttributes().size(); k++)
                    orderItemDetails.add(getOptionName(position, orderItem.getSelectedAttributes().get(k).getAttributeID(), orderItem.getSelectedAttributes().get(k).getOptinID()));

                // Starts empty, so the details row stays hidden unless the join produces some
                // text.
                String text = "";
                if (orderItemDetails.size() > 0)
                    text = AppUtils.join(orderItemDetails);
                // The details row is hidden when there are no selections or the joined text is
                // empty.
                if (text.length() > 0) {
                    holder.detailsView.setVisibility(View.VISIBLE);
                    holder.detailsView.setText(text);
                } else {
                    holder.detailsView.setVisibility(View.GONE);
                }

                // Status names are compared ignoring case. A status outside the listed ones
                // changes no colour or visibility, so the row keeps its inflated state.
                String statusString = orderItem.getStatusString();
                // Ordered, Acknowledged, Processing, Processed and Assigned all share the first
                // step. They colour the processing label and the status bar alike.
                if(statusString.equalsIgnoreCase("Ordered") || statusString.equalsIgnoreCase("Acknowledged")
                        || statusString.equalsIgnoreCase("Processing") || statusString.equalsIgnoreCase("Processed")
                        || statusString.equalsIgnoreCase("Assigned")) {
                    ((GradientDrawable) holder.processingView.getBackground()).setColor(context.getResources().getColor(R.color.order_processing_color));
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_processing_color));
                    // Only this branch copies the status into a label. "acknowledged" is shown as
                    // "ACKNOWLEDGED", while the other step labels keep the text from the layout.
                    holder.processingView.setText(statusString.toUpperCase());

                    // Each branch shows some step views and hides all the others, so the two lists
                    // together name every step view. A new step view has to be added to every
                    // branch.
                    setVisibilityOfAll(new View[]{holder.processingView, holder.pickupPendingIcon, holder.onTheWayPendingIcon, holder.deliveredPendingIcon}, View.VISIBLE);
                    setVisibilityOfAll(new View[]{holder.processingDoneIcon, holder.pickedUpView, holder.pickupDoneIcon, holder.onTheWayView, holder.onTheWayDoneIcon, holder.deliveredView, holder.failedView}, View.GONE);

                } else if(statusString.equalsIgnoreCase("Picked up")) {
                    ((GradientDrawable) holder.pickedUpView.getBackground()).setColor(context.getResources().getColor(R.color.order_pickup_pending_color));
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_pickup_pending_color));

                    // Picked up marks processing as done, shows the picked-up label, and leaves
                    // on-the-way and delivered pending.
                    setVisibilityOfAll(new View[]{holder.processingDoneIcon, holder.pickedUpView, holder.onTheWayPendingIcon, holder.deliveredPendingIcon}, View.VISIBLE);
                    setVisibilityOfAll(new View[]{holder.processingView, holder.pickupPendingIcon, holder.pickupDoneIcon, holder.onTheWayView, holder.onTheWayDoneIcon, holder.deliveredView, holder.failedView}, View.GONE);

                } else if(statusString.equalsIgnoreCase("Delivering")) {
                    ((GradientDrawable) holder.onTheWayView.getBackground()).setColor(context.getResources().getColor(R.color.order_on_the_way_color));
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_on_the_way_color));

                    // Delivering marks processing and pickup as done, shows the on-the-way label,
                    // and leaves only delivered pending.
                    setVisibilityOfAll(new View[]{holder.processingDoneIcon, holder.pickupDoneIcon, holder.onTheWayView, holder.deliveredPendingIcon}, View.VISIBLE);
                    setVisibilityOfAll(new View[]{holder.processingView, holder.pickedUpView, holder.pickupPendingIcon, holder.onTheWayPendingIcon, holder.onTheWayDoneIcon, holder.deliveredView, holder.failedView}, View.GONE);

                } else if(statusString.equalsIgnoreCase("Delivered")) {
                    ((GradientDrawable) holder.deliveredView.getBackground()).setColor(context.getResources().getColor(R.color.order_delivered_color));
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_delivered_color));

                    // Delivered shows all three done icons and the delivered label. No pending
                    // icon remains visible.
                    setVisibilityOfAll(new View[]{holder.processingDoneIcon, holder.pickupDoneIcon, holder.onTheWayDoneIcon, holder.deliveredView}, View.VISIBLE);
                    setVisibilityOfAll(new View[]{holder.processingView, holder.pickedUpView, holder.pickupPendingIcon, holder.onTheWayView, holder.onTheWayPendingIcon, holder.deliveredPendingIcon, holder.failedView}, View.GONE);

                } else if(statusString.equalsIgnoreCase("Failed") || statusString.equalsIgnoreCase("Rejected")) {
                    ((GradientDrawable) holder.failedView.getBackground()).setColor(context.getResources().getColor(R.color.order_failed_color));
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_failed_color));

                    // Failed and rejected items show only the failed label, with no progress
                    // icons.
                    setVisibilityOfAll(new View[]{holder.failedView}, View.VISIBLE);
                    setVisibilityOfAll(new View[]{holder.processingView, holder.processingDoneIcon, holder.pickedUpView, holder.pickupPendingIcon, holder.pickupDoneIcon, holder.onTheWayView, holder.onTheWayPendingIcon, holder.onTheWayDoneIcon, holder.deliveredView, holder.deliveredPendingIcon}, View.GONE);
                }


                // The click listener is attached only when a listener was given. It reports the
                // adapter position captured at bind time.
                if (listener != null) {
                    // Each bind sets a new listener, which replaces the one left by the previous
                    // bind of this holder.
                    holder.itemSelector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemSelected(position);
                        }
                    });
                }
            }
        }
        catch (Exception e){}
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_item_with_status, null);
        // viewType is not read. Every row is built from the same layout.
        return new ItemViewHolder(view);
    }

    /**
     * A null list becomes an empty one, so getItemCount never sees null. The given list is held,
     * not copied.
     */
    public void setItems(List<PlacedOrderItem> items) {
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        // Rebinds every row, so each status track is recomputed from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Throws if the constructor was given a null list and setItems has not been called since.
        return items.size();
    }


    /**
     * Looks up every view of a row once. The status step views are switched on and off in
     * onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, quantityView, detailsView;
        View itemSelector;

        /**
         * Step labels and icons for the status track. Each bind shows some of them and hides all
         * the rest.
         */
        TextView processingView;
        View processingDoneIcon;
        TextView pickedUpView;
        View pickupPendingIcon;
        View pickupDoneIcon;
        TextView onTheWayView;
        View onTheWayPendingIcon;
        View onTheWayDoneIcon;
        TextView deliveredView;
        View deliveredPendingIcon;
        TextView failedView;

        /**
         * Only its background colour is changed during binding, to match the current status.
         */
        View statusView;

        public ItemViewHolder(View view) {
            super(view);
            // findViewById returns null for an id that is not in the layout, which leaves the
            // field null.
            itemSelector = view.findViewById(R.id.itemSelector);
            nameView = view.findViewById(R.id.item_name);
            quantityView = view.findViewById(R.id.item_quantity_amount);
            detailsView = view.findViewById(R.id.item_details);

            statusView = view.findViewById(R.id.order_status);
            processingView = view.findViewById(R.id.processing);
            processingDoneIcon = view.findViewById(R.id.processing_done_icon);
            pickedUpView = view.findViewById(R.id.picked_up);
            pickupPendingIcon = view.findViewById(R.id.pickup_pending_icon);
            pickupDoneIcon = view.findViewById(R.id.pickup_done_icon);
            onTheWayView = view.findViewById(R.id.on_the_way);
            onTheWayPendingIcon = view.findViewById(R.id.on_the_way_pending_icon);
            onTheWayDoneIcon = view.findViewById(R.id.on_the_way_done_icon);
            deliveredView = view.findViewById(R.id.delivered);
            deliveredPendingIcon = view.findViewById(R.id.delivered_pending_icon);
            failedView = view.findViewById(R.id.failed);
        }
    }

    /**
     * Receives the position that was bound to the tapped row.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

}
