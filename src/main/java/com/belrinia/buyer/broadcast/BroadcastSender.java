/*
 * Sends app-wide broadcasts that tell other screens and services to refresh or show something.
 * Each Intent carries a receiver action string plus a "type" extra naming the command, so one
 * receiver can handle several commands. Every method sends at once through the held Context and
 * returns this, so calls can be chained. Some commands go to more than one receiver, and
 * refreshSessionInfo combines two other methods.
 */
package com.belrinia.buyer.broadcast;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import com.belrinia.buyer.model.Order;

public class BroadcastSender {
    /**
     * Used for every sendBroadcast call, so it must stay set for the life of this object.
     */
    Context context;

    public BroadcastSender(Context context){
        this.context = context;
    }

    /**
     * The same CHECK_CART_STATUS command goes to both the home and meat-items receivers, home
     * first.
     */
    public BroadcastSender checkCartStatus(){
        Intent intent = new Intent("HOME_RECEIVER").putExtra("type", "CHECK_CART_STATUS");
        context.sendBroadcast(intent);

        Intent meatItemsIntent = new Intent("MEAT_ITEMS_RECEIVER").putExtra("type", "CHECK_CART_STATUS");
        context.sendBroadcast(meatItemsIntent);
        return this;
    }

    public BroadcastSender displayAddressBook(){
        Intent intent = new Intent("LOCATION_SELECTION_RECEIVER").putExtra("type", "DISPLAY_ADDRESS_BOOK");
        context.sendBroadcast(intent);
        return this;
    }

    public BroadcastSender displayMembershipDetails() {
        Intent intent = new Intent("SIDEBAR_RECEIVER").putExtra("type", "DISPLAY_MEMBERSHIP_DETAILS");
        context.sendBroadcast(intent);
        return this;
    }

    public BroadcastSender displayPendingFeedbacks(){
        Intent intent = new Intent("HOME_RECEIVER").putExtra("type", "DISPLAY_PENDING_FEEDBACKS");
        context.sendBroadcast(intent);
        return this;
    }

    public BroadcastSender displayUserSessionInfo(){
        Intent intent = new Intent("HOME_RECEIVER").putExtra("type", "DISPLAY_USER_SESSION_INFO");
        context.sendBroadcast(intent);
        Intent meatItemsIntent = new Intent("MEAT_ITEMS_RECEIVER").putExtra("type", "DISPLAY_USER_SESSION_INFO");
        context.sendBroadcast(meatItemsIntent);
        return this;
    }
    public BroadcastSender reloadOrderDetails(String orderID){
        // The order ID travels in the "ID" extra next to the RELOAD_DATA type, so the receiver can
        // tell which order to reload.
        Intent intent = new Intent("ORDER_DETAILS_RECEIVER").putExtra("type", "RELOAD_DATA").putExtra("ID", orderID);
        context.sendBroadcast(intent);
        return this;
    }


    /**
     * The order goes out as Gson JSON in the "ORDER_DETAILS" extra.
     */
    public BroadcastSender addNewPendingOrder(Order orderDetails) {
        Intent intent = new Intent("FIREBASE_SERVICE_RECEIVER").putExtra("type", "ADD_NEW_PENDING_ORDER").putExtra("ORDER_DETAILS", new Gson().toJson(orderDetails));
        context.sendBroadcast(intent);
        return this;
    }

    /**
     * Sends three broadcasts in order: sidebar, then home, then meat items, all with type
     * DISPLAY_USER_SESSION_INFO.
     */
    public BroadcastSender refreshSessionInfo(){
        displaySidebarSessionInfo();
        displayUserSessionInfo();
        return this;
    }

    /**
     * Shares the DISPLAY_USER_SESSION_INFO type with displayUserSessionInfo but targets only the
     * sidebar action.
     */
    public BroadcastSender displaySidebarSessionInfo(){
        Intent intent = new Intent("SIDEBAR_RECEIVER");
        intent.putExtra("type", "DISPLAY_USER_SESSION_INFO");
        context.sendBroadcast(intent);
        return this;
    }
}
