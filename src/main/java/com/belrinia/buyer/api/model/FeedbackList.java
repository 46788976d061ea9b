/*
 * Keeps a list of order-item feedback, with at most one entry per order item ID, plus a flag to
 * remind later.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.OrderItemFeedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackList {

    boolean remind;
    List<OrderItemFeedback> feedbacks = new ArrayList<>();

    public void addOrUpdateFeedback(OrderItemFeedback newOrderItemFeedback){

        // The list is rebuilt if it was set to null after construction.
        if(feedbacks==null)
            feedbacks = new ArrayList<>();

        int existingIndex = -1;
        for(int i=0;i<feedbacks.size();i++){
            // Null slots are skipped, and the first entry whose order item ID matches wins.
            if(feedbacks.get(i)!=null && feedbacks.get(i).getOrderItemID().equals(newOrderItemFeedback.getOrderItemID())){
                existingIndex = i;
                break;
            }
        }
        // With [A, B] in the list, a new B replaces B in place to give [A, B'], while a new C is
        // added to give [A, B, C].
        if(existingIndex >= 0 )
            feedbacks.set(existingIndex, newOrderItemFeedback);
        else
            feedbacks.add(newOrderItemFeedback);
    }

    public void setRemindLater(boolean remindLater){
        this.remind = remindLater;
    }

}
