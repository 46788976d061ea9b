/*
 * Shows the items of a placed order, each with name, thumbnail, quantity and unit, chosen option
 * names, total price and a marker for failed items, and reports taps by position to an optional
 * listener. Binding resolves option names through getOptionName, which searches the product's own
 * attributes for the selected attribute and option IDs. setItems swaps in the given list by
 * reference, while addItems appends to the current one.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.belrinia.buyer.model.Product;
import com.belrinia.buyer.model.ProductAttribute;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.OrderItemViewHolder> {

    Context context;
    String currency;
    List<PlacedOrderItem> orderItems;

    OrderItemClickListener listener;


    public OrderItemsAdapter(Context context, List<PlacedOrderItem> orderItems, OrderItemClickListener listener) {
        this.context = context;
        this.orderItems = orderItems;
        this.listener = listener;

        // The currency prefix is read once from resources and put before every price.
        this.currency = context.getResources().getString(R.string.Rs);
    }

    public interface OrderItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return orderItems.size();
    }

    @Override
    public void onBindViewHolder(final OrderItemViewHolder holder, final int position) {

        // Any exception, such as a null product or quantity type, is swallowed and leaves the row
        // partly bound.
        try {

            PlacedOrderItem orderItem = orderItems.get(position);
            Product product = orderItem.getMeatItemDetails();

            holder.itemName.setText(AppUtils.capitalize(product.getNameWithCategoryAndSize()));

            // The thumbnail shows the default image while loading and on failure; fit waits for
            // the view's size and center-crops into it, and the context tag lets these requests be
            // paused or cancelled together.
            RequestCreator imageLoader = Picasso.get().load(product.getThumbnailImageURL());
            imageLoader.placeholder(R.drawable.image_default_belrinia);
            imageLoader.error(R.drawable.image_default_belrinia);
            imageLoader.fit();
            imageLoader.centerCrop();
            imageLoader.tag(context);
            imageLoader.into(holder.itemImage);


            List<String> attributes = new ArrayList<>();
            // Each selected attribute becomes its option's display name; an unmatched one adds an
            // empty string.
            for(int i=0; i<orderItem.getSelectedAttributes().size(); i++) {
                attributes.add(getOptionName(position, orderItem.getSelectedAttributes().get(i).getAttributeID(), orderItem.getSelectedAttributes().get(i).getOptinID()));
            }

            // Quantity types: "n" by number, "w" by weight, "s" by set
            String quantityType = "";
            // Any other quantity type leaves the unit empty, and a null type throws.
            if(product.getQuantityType().equalsIgnoreCase("n"))
                quantityType = "piece";
            else if(product.getQuantityType().equalsIgnoreCase("w"))
                quantityType = "kg";
            else if(product.getQuantityType().equalsIgnoreCase("s"))
                quantityType = "set";

            holder.itemDetails.setText(AppUtils.formatFloat(orderItem.getQuantity()));
            // Only a quantity of exactly 1 stays singular; a quantity of 2 by weight gets "kgs"
            // after the formatted number, and 0.5 also takes the plural.
            if(orderItem.getQuantity() == 1)
                holder.itemDetails.setText(AppUtils.formatFloat(orderItem.getQuantity()) + " "+quantityType);
            else
                holder.itemDetails.setText(AppUtils.formatFloat(orderItem.getQuantity()) + " "+quantityType+"s");

            // The comma is added only when attribute names follow.
            if(attributes.size() > 0) {
                holder.itemDetails.append(", ");
            }

            holder.itemDetails.append(AppUtils.join(attributes));

            holder.itemPrice.setText(currency + AppUtils.formatDouble(orderItem.getTotal()));

            // Status comparison ignores case, so "FAILED" also shows the marker.
            holder.failedIndicator.setVisibility(orderItem.getStatusString().equalsIgnoreCase("Failed")?View.VISIBLE:View.GONE);

            if(listener != null) {
                holder.itemSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position);
                    }
                });
            }

        } catch (Exception e) {}

    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OrderItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_order_item, null));
    }

    public class OrderItemViewHolder extends RecyclerView.ViewHolder {

        View itemSelector;

        TextView itemName;
        ImageView itemImage;
        TextView itemDetails;
        TextView itemPrice;
        View failedIndicator;

        public OrderItemViewHolder(View itemView) {
            super(itemView);

            itemSelector = itemView.findViewById(R.id.itemSelector);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image);
            itemDetails = (TextView) itemView.findViewById(R.id.item_details);
            itemPrice = (TextView) itemView.findViewById(R.id.item_price);
            failedIndicator = itemView.findViewById(R.id.failed_indicator);
        }
    }


    public void addItems(List<PlacedOrderItem> items) {
        // Appends in reverse order: adding [A, B, C] puts C, B, A at the end.
        for(int i=(items.size()-1); i >= 0; i--) {
            orderItems.add(items.get(i));
        }

        notifyDataSetChanged();
    }

    public PlacedOrderItem getItem(int index) {
        // Only the upper bound is checked; an index past the end gives null.
        if(index < orderItems.size())
            return orderItems.get(index);
        return null;
    }
    public String getOptionName(int orderItemPosition, String attributeID, String optionID) {
        String optionName = "";

        PlacedOrderItem meatItemOrder = getItem(orderItemPosition);
        // The break ends only the option search, so the attribute loop continues and, if several
        // attributes share the ID, the last match wins. An out-of-range position makes getItem
        // return null and this loop throws.
        for(int i=0; i<meatItemOrder.getMeatItemDetails().getAttributes().size(); i++) {
            if(attributeID.equals(meatItemOrder.getMeatItemDetails().getAttributes().get(i).getID())) {
                ProductAttribute useAttribute = meatItemOrder.getMeatItemDetails().getAttributes().get(i);
                for(int j=0; j<useAttribute.getAvailableOptions().size(); j++) {
                    // An option matches on either its value or its ID.
                    if(optionID.equals(useAttribute.getAvailableOptions().get(j).getValue()) || optionID.equals(useAttribute.getAvailableOptions().get(j).getID())) {
                        optionName = useAttribute.getAvailableOptions().get(j).getName();
                        break;
                    }
                }
            }
        }

        return optionName;
    }

    public void setItems(List<PlacedOrderItem> orderItems) {
        // Keeps the given list itself rather than a copy; null becomes a new empty list.
        this.orderItems = orderItems == null ? new ArrayList<PlacedOrderItem>() : orderItems;
        notifyDataSetChanged();
    }
}
