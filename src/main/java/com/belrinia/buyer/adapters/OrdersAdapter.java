/*
 * Shows a list of orders where each row carries an order ID, a delivery date and a horizontal
 * nested list of that order's items. Rows are inflated from view_order, or from a layout passed to
 * the second constructor. The adapter holds the caller's list, which addOrders extends and
 * getOrders hands back as the same object.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    Context context;
    List<Order> orders;
    int layoutRes;


    public OrdersAdapter(Context context, List<Order> orders, OrderListener orderListener) {
        this.context = context;
        this.layoutRes = R.layout.view_order;
        this.orders = orders;
    }
    public OrdersAdapter(Context context, int layoutRes, List<Order> orders, OrderListener orderListener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.layoutRes = layoutRes;
        this.orders = orders;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position.
        return position;
    }

    
    // Appends the given orders in reverse order
    public void addOrders(List<Order> orders) {
        if (orders != null) {

            // Walks backward: adding [A, B, C] to [X] gives [X, C, B, A]. Null input is ignored
            // without a redraw.
            for (int i = orders.size() - 1; i >= 0; i--)
                this.orders.add(orders.get(i));
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes the caller makes show after the next notify.
     */
    public List<Order> getOrders() {
        return orders;
    }

    public Order getOrder(int position) {
        if(position < orders.size())
            return orders.get(position);
        return null;
    }


    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        // Unlike getOrder, there is no bounds check here.
        Order order = orders.get(position);
        if (order != null) {
            holder.orderIdView.setText("Order ID : " + order.getOrderID());

            holder.deliveryDateView.setText(order.getFormattedDeliveryDate());

            // Each bind sets up the nested list again and gives it a fresh item adapter over a new
            // empty list. addItems then fills it from the order's items, so no item state carries
            // over between binds.
            holder.itemsList.setHasFixedSize(true);
            holder.itemsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            holder.itemsList.setItemAnimator(new DefaultItemAnimator());
            OrderItemsAdapter itemsAdapter = new OrderItemsAdapter(context, new ArrayList<>(), null);
            holder.itemsList.setAdapter(itemsAdapter);
            itemsAdapter.addItems(order.getOrderItems());
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the RecyclerView, without attaching, so the root's layout parameters
        // are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new OrderViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }


    public class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView orderIdView, deliveryDateView;
        vRecyclerView itemsList;

        public OrderViewHolder(View view) {
            super(view);
            orderIdView = view.findViewById(R.id.order_id);
            deliveryDateView = view.findViewById(R.id.delivery_date);
            itemsList = view.findViewById(R.id.orderItemsHolder);
        }
    }



    public interface OrderListener {
        
    }
}
