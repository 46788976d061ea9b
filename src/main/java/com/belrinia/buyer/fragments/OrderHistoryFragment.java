/*
 * Lists the buyer's past orders, opens an order's details on tap, and updates a row's status when
 * a broadcast reports a change. onViewCreated builds the list and its adapter before loadOrders,
 * which clears the adapter and refills it from the order API. onRetry repeats that load. Status
 * broadcasts arriving through the registered receiver update the same adapter in place.
 */
package com.belrinia.buyer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.OrderHistoryAdapter;
import com.belrinia.buyer.activities.OrderDetailsActivity;
import com.belrinia.buyer.api.OrderApi;
import com.belrinia.buyer.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends BaseFragment {

    // Views
    vRecyclerView ordersListView;
    // Objects
    OrderHistoryAdapter ordersAdapter;


    public OrderHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        initViews();

        // Setting up SwipeRefreshLayout
        setupRefreshLayout();

        // Registering for Broadcasts
        registerReceiver("ORDER_DETAILS_RECEIVER");

        // Setting up orders listview
        ordersListView = (vRecyclerView) view.findViewById(R.id.ordersListHolder);
        ordersListView.setHasFixedSize(true);
        ordersListView.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false));
        ordersListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter must exist before loadOrders runs, because the first thing loadOrders does
        // is clear it.
        ordersAdapter = new OrderHistoryAdapter(context, new ArrayList<Order>(), new OrderHistoryAdapter.OrderSelectListener() {
            @Override
            public void onOrderSelected(int position) {
                Order order = ordersAdapter.getOrder(position);
                // A null order from the adapter is skipped, so no details screen opens for that
                // tap.
                if (order != null) {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    // Only the order's ID is passed, under the key "ID".
                    intent.putExtra("ID", order.getID());
                    startActivity(intent);
                }
            }
        });
        ordersListView.setAdapter(ordersAdapter);

        // Loading orders
        loadOrders();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_history, container, false);
    }


    // Broadcast methods

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        super.onBroadcastReceived(action, intent);
        // Only broadcasts of type DISPLAY_ORDER_STATUS change anything. A missing type, or any
        // error during the update, is swallowed by the empty catch, and the list stays as it was.
        try {
            String type = intent.getStringExtra("type");
            if (type.equalsIgnoreCase("DISPLAY_ORDER_STATUS")) {
                String orderID = intent.getStringExtra("ID");
                String updatedDeliveryStaus = intent.getStringExtra("STATUS");
                Log.d("BuyerLogs", "Checking to update OrderDetails in OrderHistoryPage, for oID = "+orderID+" ,  with DS = "+updatedDeliveryStaus);
                // Passes the order ID, not a list position, together with the new status, so the
                // update does not depend on where the order sits in the list.
                ordersAdapter.updateOrderStatus(orderID, updatedDeliveryStaus);
            }
        }catch (Exception e){}
    }


    // Activity action methods


    @Override
    public void onRetry() {
        super.onRetry();
        // Retry repeats the full load from the server.
        loadOrders();
    }


    // Load items methods

    public void loadOrders() {
        // Clearing before the request keeps a reload or retry from showing any order twice.
        ordersAdapter.clear();
        showLoading("Loading your orders...");
        getApiService().getOrderApi().getOrders(new OrderApi.OrdersCallback() {
            @Override
            public void onResult(boolean status, int statusCode, String message, List<Order> orders) {
                if (status == true) {
                    // A successful but empty reply shows the empty-state text instead of the list.
                    if (orders.size() > 0) {
                        ordersAdapter.addOrders(orders);
                        showContent();
                    }
                    else {
                        showSecondaryText("No orders yet!");
                    }
                }
                else {
                    // On failure the host activity handles the HTTP status, then a network-error
                    // view with the message is shown. No 503 restart is done here.
                    stopLoading(statusCode);
                    showNetworkError(statusCode, "Error in loading your order, try again!");
                }
            }
        });
    }

}
