/*
 * Opens the order success screen for a just-placed group of orders. Off the main thread it clears
 * the cart count, saves the first order's customer details for later checkouts, serializes all
 * orders as one OrderDay and collects every item's image URL. On the main thread it starts
 * OrderSuccessActivity with both results as extras.
 */
package com.belrinia.buyer.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import com.belrinia.buyer.activities.OrderSuccessActivity;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.OrderDay;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.ArrayList;
import java.util.List;

public final class OrderSuccessLauncher {

    public static final void showOrderSuccess(Context context, List<Order> orders){
        // Checked on the caller's thread before any task starts, so a null or empty list, or a
        // null first order, only shows a toast.
        if(orders == null || orders.size() == 0 || orders.get(0) == null){
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            return;
        }

        new AsyncTask<Void, Void, Void>(){

            String groupedOrders = "";
            ArrayList<String> imageURLs = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... params) {

                try{
                    Order firstOrder = orders.get(0);

                    BuyerPrefs preferences = new BuyerPrefs(context);

                    // Save last ordered user details
                    preferences.setCartCount(0);
                    // Contact details come from the first order only, even when several orders
                    // were placed together.
                    preferences.setName(firstOrder.getCustomerName());
                    preferences.setEmail(firstOrder.getCustomerEmail());
                    preferences.setMobile(firstOrder.getCustomerMobile());
                    preferences.setAlternateMobile(firstOrder.getCustomerAlternateMobile());

                    // Placing all orders into one OrderDay
                    groupedOrders = new Gson().toJson(new OrderDay("", orders));

                    // The ordered items' pictures, for the success screen's collage
                    for (Order order : orders)
                        for (PlacedOrderItem orderItem : order.getOrderItems())
                            imageURLs.add(orderItem.getMeatItemDetails().getImageURL());
                }catch (Exception e){
                    // An exception stops the work where it happened, but the screen still opens,
                    // with an empty GROUPED_ORDERS string or a partial image list.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Launching order success page
                Intent orderSuccessIntent = new Intent(context, OrderSuccessActivity.class);
                // The extra keys "GROUPED_ORDERS" and "imageURLs" must match what
                // OrderSuccessActivity reads.
                orderSuccessIntent.putExtra("GROUPED_ORDERS", groupedOrders);
                orderSuccessIntent.putStringArrayListExtra("imageURLs", imageURLs);
                context.startActivity(orderSuccessIntent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
