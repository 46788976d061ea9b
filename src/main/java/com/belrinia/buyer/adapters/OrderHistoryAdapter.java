/*
 * Binds a list of orders to rows of an order history list, showing date, ID, total and item names
 * and coloring a status strip by order state. The adapter holds the caller's list and changes it
 * in place through addOrders, clear and updateOrderStatus. Each of these then redraws everything
 * with notifyDataSetChanged. When an OrderSelectListener is given, tapping a row reports its
 * position to it. A long press copies the order ID to the clipboard.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Order;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder> {

    Context context;
    List<Order> orders;
    OrderSelectListener listener;


    public OrderHistoryAdapter(Context context, List<Order> orders, OrderSelectListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }


    /**
     * Every position gets its own view type, so RecyclerView only reuses a holder for the same
     * position and creates one holder per distinct position shown.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public void addOrders(List<Order> orders){
        // A null argument is ignored without a redraw; otherwise items are appended in the given
        // order after the current ones.
        if(orders!=null){
            for(int i=0; i<orders.size(); i++)
                this.orders.add(orders.get(i));
            notifyDataSetChanged();
        }
    }

    public void clear(){
        orders.clear();
        notifyDataSetChanged();
    }


    public Order getOrder(int position) {
        // Positions at or past the end give null; a negative position is not checked and throws
        // from List.get.
        if(position < orders.size())
            return orders.get(position);
        return null;
    }


    @Override
    public void onBindViewHolder(final OrderHistoryViewHolder holder, final int position) {

        // Any exception while binding is caught and dropped, leaving the row partly filled; a null
        // status in the comparisons below is one example.
        try {
            final Order order = orders.get(position);

            if (order != null) {

                holder.dateView.setText(order.getFormattedDeliveryDate());
                holder.orderIdView.setText("Order ID : " + order.getOrderID());
                holder.costView.setText(context.getResources().getString(R.string.Rs) + " "+ AppUtils.formatDouble(order.getTotalAmount()));

                // Statuses are compared ignoring case; one outside pending, delivered, failure and
                // failed leaves the strip's background as it was.
                if (order.getStatus().equalsIgnoreCase("pending"))
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_processing_color));
                else if (order.getStatus().equalsIgnoreCase("delivered"))
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_delivered_color));
                else if(order.getStatus().equalsIgnoreCase("failure") || order.getStatus().equalsIgnoreCase("failed"))
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.order_failed_color));


                holder.itemsView.setText(order.getOrderItemsNames());


                if (holder.selectorButton != null) {
                    if (listener != null) {
                        holder.selectorButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This is the position captured when the row was bound, not
                                // re-read at tap time.
                                listener.onOrderSelected(position);
                            }
                        });
                    } else {
                        holder.selectorButton.setClickable(false);
                    }
                    holder.selectorButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(order.getOrderID());
                            Toast.makeText(context, "Order ID ( " + order.getOrderID() + " ) is copied", Toast.LENGTH_SHORT).show();
                            // Consumed, so releasing the long press does not also select the order.
                            return true;
                        }
                    });

                }
            }
        }catch (Exception e){}
    }

    @Override
    public OrderHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_history_item, null);
        return new OrderHistoryViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Matches on getID rather than the displayed getOrderID, updates every matching entry, and
     * redraws even when nothing matched.
     */
    public void updateOrderStatus(String orderID, String status){
        if( orders != null && orderID != null && status != null ){
            for(int i=0; i<orders.size(); i++) {
                if( orders.get(i).getID().equals(orderID) )
                    orders.get(i).setOrderStaus(status);
            }
            notifyDataSetChanged();
        }
    }


    public class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        Button selectorButton;
        View statusView;
        TextView dateView, orderIdView, itemsView, costView;


        public OrderHistoryViewHolder(View view) {
            super(view);
            // Views are looked up once per holder here, so binding only sets their content.
            selectorButton = view.findViewById(R.id.orderSelector);
            statusView = view.findViewById(R.id.order_status);
            dateView = view.findViewById(R.id.order_date);
            orderIdView = view.findViewById(R.id.order_id);
            itemsView = view.findViewById(R.id.order_items);
            costView = view.findViewById(R.id.order_cost);

            View separator = view.findViewById(R.id.separator);
        }
    }



    /**
     * Receives the adapter position of the tapped row as it was when the row was bound.
     */
    public interface OrderSelectListener {
        void onOrderSelected(int position);
    }

}
