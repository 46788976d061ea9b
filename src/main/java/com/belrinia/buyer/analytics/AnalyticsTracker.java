/*
 * Sends Google Analytics hits for buyer activity: plain events, screen views, and
 * enhanced-ecommerce purchase and refund hits built from orders. Every method works on the one
 * Tracker given at construction. Each method does nothing when that tracker is null, and catches
 * and prints any exception so analytics failures never reach the caller. The screen name and
 * currency are set on the shared tracker itself, so those values stay on it for later hits from
 * any method here. Item quantities in kilograms are reported in thousandths, since a product
 * quantity is a whole number.
 */
package com.belrinia.buyer.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.PlacedOrderItem;

import java.util.List;

public class AnalyticsTracker {

    /**
     * May be null; each sending method checks it and then sends nothing.
     */
    private Tracker tracker;
    public AnalyticsTracker(Tracker tracker){
        this.tracker = tracker;
    }

    /**
     * Shorthand for sendEvent with interactive set to true, so the hit is not marked as a
     * non-interaction hit.
     */
    public void sendInteractiveEvent(String category, String action, String label){
        sendEvent(true, category, action, label);
    }
    /**
     * Null category, action or label become empty strings before building, so the builder always
     * gets a value. An interactive call leaves the non-interaction flag at its default.
     */
    public void sendEvent(boolean interactive, String category, String action, String label){
        if(category == null) category = "";
        if(action == null) action = "";
        if(label == null) label = "";

        try{
            if(tracker != null){

                // The two branches differ only in the extra setNonInteraction(true) call on the non-interactive
                // path.
                if(interactive == true){
                    tracker.send(new EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label)
                                    .build()
                    );
                }
                else{
                    tracker.send(new EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label)
                                    .setNonInteraction(true)
                                    .build()
                    );
                }

            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Reports one cancelled item as a refund hit holding that single product. The reason text goes
     * into the transaction ID field, and the quantity is converted as in sendPurchase, e.g. 0.5 kg
     * becomes 500.
     */
    public void sendCancelItem(String reason, PlacedOrderItem orderItem){
        try{
            if(tracker != null && orderItem != null){

                HitBuilders.HitBuilder<ScreenViewBuilder> productViewBuilder = new ScreenViewBuilder();

                Product product = new Product();
                product.setId( orderItem.getMeatItemDetails().getID() );
                // A quantity unit other than "kg", compared ignoring case, is reported as it is
                // after rounding. A null unit throws, and the catch drops the hit.
                product.setQuantity(Math.round(orderItem.getMeatItemDetails().getQuantityUnit().equalsIgnoreCase("kg") ? orderItem.getQuantity()*1000 : orderItem.getQuantity() ));
                productViewBuilder.addProduct(product);

                ProductAction action = new ProductAction("refund");
                action.setTransactionId(reason);
                productViewBuilder.setProductAction(action);

                // The screen name set here stays on the tracker for later hits too.
                tracker.setScreenName("Cancel Order Item");
                tracker.send(productViewBuilder.build());

            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reports a whole-order cancellation as a refund that carries only the order ID and no
     * products.
     */
    public void sendCancelOrder(Order order){
        try{
            if(tracker != null && order != null){

                HitBuilders.HitBuilder<ScreenViewBuilder> productViewBuilder = new ScreenViewBuilder();

                ProductAction action = new ProductAction("refund");
                action.setTransactionId(order.getOrderID());
                productViewBuilder.setProductAction(action);

                tracker.setScreenName("Cancel Order");
                tracker.send(productViewBuilder.build());

            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Builds one purchase hit for an order: one Product per placed item, then a purchase action
     * with the order totals. A null or blank screen name keeps whatever screen name the tracker
     * already holds.
     */
    public void sendPurchase(String screenName, Order order){
        try{
            if(tracker != null && order != null){

                HitBuilders.HitBuilder<ScreenViewBuilder> productViewBuilder = new ScreenViewBuilder();

                for(int i=0; i<order.getOrderItems().size(); i++){

                    PlacedOrderItem orderItem = order.getOrderItems().get(i);
                    // Kilogram quantities are multiplied by 1000 and rounded, e.g. 1.25 kg gives
                    // 1250; other units are only rounded.
                    int quantity = Math.round(orderItem.getMeatItemDetails().getQuantityUnit().equalsIgnoreCase("kg") ? orderItem.getQuantity()*1000 : orderItem.getQuantity());
                    // The unit price is the line total spread over the converted quantity, so for
                    // kg items it is a price per thousandth of a kilogram.
                    double price = orderItem.getTotal()/quantity;

                    Product product = new Product();
                    product.setId( orderItem.getMeatItemDetails().getID() );
                    product.setName(orderItem.getMeatItemDetails().getNameWithCategoryAndSize());
                    product.setCategory(orderItem.getMeatItemDetails().getCategoryDetails().getName());
                    product.setPrice(price);
                    product.setQuantity(quantity);
                    productViewBuilder.addProduct(product);

                }


                ProductAction action = new ProductAction("purchase");
                action.setTransactionId(order.getOrderID());
                action.setTransactionAffiliation("Freshcart Android");
                // The coupon discount is added back to the order total, e.g. a total of 450 with a
                // discount of 50 reports revenue 500.
                action.setTransactionRevenue(order.getTotalAmount()+order.getCouponDiscount());
                action.setTransactionTax(order.getGovernmentTaxes());
                action.setTransactionShipping(order.getDeliveryCharges());

                // The coupon code is attached only when it has non-blank text.
                if(order.getCouponcode() != null && order.getCouponcode().trim().length() > 0)
                    action.setTransactionCouponCode(order.getCouponcode());

                productViewBuilder.setProductAction(action);

                // A null or blank screen name skips the setScreenName call, and the hit is still sent.
                if( screenName != null && screenName.trim().length() > 0)
                    tracker.setScreenName(screenName);

                // Currency is set on the tracker itself, so it also applies to hits sent after
                // this one.
                tracker.set("&cu", "INR");
                tracker.send( productViewBuilder.build());

            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Sends one purchase hit per order, in list order; a null or empty list sends nothing. Each
     * sendPurchase catches its own exceptions, so one bad order does not stop the rest.
     */
    public void sendPurchases(String screenName, List<Order> orders){
        if(orders !=null && orders.size() > 0){
            for(int o=0; o<orders.size(); o++){
                sendPurchase(screenName, orders.get(o));
            }
        }

    }



    /**
     * Sets the screen name on the tracker, then sends a bare screen view; the name stays on the
     * tracker for later events too.
     */
    public void sendScreen(String screenName){
        try{
            if(tracker != null){
                tracker.setScreenName(screenName);
                tracker.send(new ScreenViewBuilder().build());
            }
        }catch (Exception e){e.printStackTrace();}
    }

}
