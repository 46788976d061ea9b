/*
 * Turns a flat list of cart items into groups by delivery window, and then into a flat list of
 * display rows. groupByDeliveryTime buckets the items in a map and then sorts the buckets.
 * groupCartItemsAsync runs that grouping on a background pool and hands the result to a listener
 * on the main thread. toDisplayItems flattens the groups into header and item rows. The class
 * keeps no state between calls.
 */
package com.belrinia.buyer.broadcast;

import android.os.AsyncTask;

import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.model.CartDay;
import com.belrinia.buyer.model.DaySummary;
import com.belrinia.buyer.model.DetailsHolder;
import com.belrinia.buyer.model.CartItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CartGrouper {

    /**
     * Emits one day-summary row followed by that day's item rows, keeping the input order. For
     * example, two days with 2 and 1 items give 5 rows: header, item, item, header, item. Null or
     * empty input returns an empty list.
     */
    public final static List<DetailsHolder> toDisplayItems(List<CartDay> calendarItems) {
        List<DetailsHolder> displayItems = new ArrayList<>();

        if (calendarItems != null && calendarItems.size() > 0) {
            for (int i = 0; i < calendarItems.size(); i++) {
                DaySummary daySummary = new DaySummary(DateUtils.formatUtcTimestamp(calendarItems.get(i).getDate()), "", calendarItems.get(i).getItemsCount(), calendarItems.get(i).getTotalAmount());
                daySummary.setFormattedDate(calendarItems.get(i).getFormattedDate());
                displayItems.add(new DetailsHolder().setDayDetails(daySummary));

                for (int j = 0; j < calendarItems.get(i).getCartItems().size(); j++)
                    displayItems.add(new DetailsHolder().setCartItemDetails(calendarItems.get(i).getCartItems().get(j)));
            }
        }
        return displayItems;
    }

    public final static List<CartDay> groupByDeliveryTime(List<CartItem> cartItems) {
        List<CartDay> calendarItems = new ArrayList<>();
        Map<String, CartDay> map = new HashMap<>();

        // A null list throws here; null elements are skipped.
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem != null) {
                // Items with the same start and end delivery dates share a group. Two items with
                // the same end date but different start dates stay in separate groups, even though
                // both groups carry that same end date.
                String key = cartItem.getDeliveryStartByDate() + ":" + cartItem.getDeliveryByDate();
                if (map.containsKey(key))
                    map.get(key).addCartItem(cartItem);
                else {
                    // A new group is dated by the item's deliveryByDate and takes its formatted
                    // date from the first item seen for that key.
                    map.put(key, new CartDay(cartItem.getDeliveryByDate(), new ArrayList<CartItem>()).setFormattedDate(cartItem.getFormattedDeliveryDate()));
                    map.get(key).addCartItem(cartItem);
                }
            }
        }
        for (String key : map.keySet()) {
            calendarItems.add(map.get(key));
        }
        // HashMap iteration has no fixed order, so this sort is what gives the result a stable
        // order. Dates compare as strings ignoring case, not as parsed dates.
        Collections.sort(calendarItems, new Comparator<CartDay>() {
            @Override
            public int compare(CartDay lhs, CartDay rhs) {
                return lhs.getDate().compareToIgnoreCase(rhs.getDate());
            }
        });

        return calendarItems;
    }

    /**
     * Grouping runs on AsyncTask's shared thread pool, so several calls may run at once.
     * onPostExecute delivers the result on the main thread, and a null listener just discards it.
     */
    public final static void groupCartItemsAsync(final List<CartItem> cartItems, final OnGroupedListener groupedListener) {
        new AsyncTask<Void, Void, Void>() {
            List<CartDay> calendarItems = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                calendarItems = CartGrouper.groupByDeliveryTime(cartItems);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if(groupedListener != null)
                    groupedListener.onGrouped(calendarItems);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }




    public interface OnGroupedListener {
        void onGrouped(List<CartDay> calendarItems);
    }
}
