/*
 * Holds one feedback row as read from or written to FeedbackDatabase: type, order id, buyer
 * mobile, retry count and the feedback JSON text. The fields are set in the constructor and read
 * through getters.
 */
package com.belrinia.buyer.storage;

import com.google.gson.Gson;

import com.belrinia.buyer.api.model.FeedbackList;

public class FeedbackRecord {

    String type;
    String orderId;
    String buyerMobile;
    int retryCount;
    String orderFeedbackJson;



    public FeedbackRecord(String type, String orderId, String buyerMobile, int retryCount, String orderFeedbackJson ) {
        this.type = type;
        this.orderId = orderId;
        this.buyerMobile = buyerMobile;
        this.retryCount = retryCount;
        this.orderFeedbackJson = orderFeedbackJson;
    }




    public String getBuyerMobile() {
        return buyerMobile;
    }

    public String getOrderFeedbackJson() {
        return orderFeedbackJson;
    }
    public FeedbackList getOrderFeedback(){
        Gson jsonConverter = new Gson();
        // Parses the JSON again on every call; null or empty JSON gives null.
        return jsonConverter.fromJson(orderFeedbackJson, FeedbackList.class);
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getType() {
        return type;
    }
}
