/*
 * Asks the buyer to pick cash on delivery or online payment in an overlay, alongside a list of
 * payment banners. Callers set options through chained setters and then call show. Title and
 * message are stored until show applies them, while cash-on-delivery visibility changes the view
 * at once. A tap on either option closes the overlay and reports a fixed label to the listener.
 */
package com.belrinia.buyer.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.adapters.MessageAdapter;
import com.belrinia.buyer.callbacks.BannerListCallback;
import com.belrinia.buyer.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeDialog implements View.OnClickListener {

    BuyerBaseActivity activity;

    View dialogView;

    TextView titleView;
    TextView messageView;

    View cashOnDeliveryView;
    View onlinePaymentView;

    vRecyclerView messagesList;
    MessageAdapter adapter;

    /**
     * Exceptions are swallowed here, so a failed lookup leaves later fields null; show then fails
     * inside its own catch and only prints the error.
     */
    public PaymentTypeDialog(BuyerBaseActivity activity) {
        try{
            this.activity = activity;

            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_payment_type, null);

            titleView = (TextView) dialogView.findViewById(R.id.title);
            messageView = (TextView) dialogView.findViewById(R.id.message);

            cashOnDeliveryView = dialogView.findViewById(R.id.cashOnDelivery);
            cashOnDeliveryView.setOnClickListener(this);
            onlinePaymentView = dialogView.findViewById(R.id.onlinePayment);
            onlinePaymentView.setOnClickListener(this);

            messagesList = (vRecyclerView) dialogView.findViewById(R.id.messagesHolder);
            messagesList.setupVerticalListOrientation();
            messagesList.setNestedScrollingEnabled(false);

            // Starts with an empty list, which remains if the banner load never reports success. A
            // tapped row's banner goes to handleAppUrl.
            adapter = new MessageAdapter(activity, new ArrayList<Banner>(), new MessageAdapter.MessageClickListener() {
                @Override
                public void onMessageClick(int position) {
                    activity.handleAppUrl(adapter.getMessage(position));
                }
            });
            messagesList.setAdapter(adapter);

        }catch (Exception e){}
    }


    String messageText;
    String titleText;
    /**
     * Defaults to true and is passed straight to showCustomView.
     */
    boolean dismissable = true;
    public PaymentTypeDialog setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }
    /**
     * Unlike setTitle and setMessage, this acts on the view immediately, so it can be called
     * before or after show.
     */
    public PaymentTypeDialog setCashOnDeliveryVisible(boolean visible) {
        try {
            if(visible){
                cashOnDeliveryView.setVisibility(View.VISIBLE);
            }
            else{
                cashOnDeliveryView.setVisibility(View.GONE);
            }
        }catch (Exception e){}
        return this;
    }
    public PaymentTypeDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }
    public PaymentTypeDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    PaymentListener listener;
    public PaymentTypeDialog setListener(PaymentListener listener) {
        this.listener = listener;
        return this;
    }

    public interface PaymentListener{
        void onPaymentSelected(String paymentTypeName);
    }

    public void show(){
        try {
            // A null or empty title keeps whatever text the layout already holds.
            if(titleText != null && titleText.length() > 0) {
                titleView.setText(titleText);
            }
            if(messageText != null && messageText.length() > 0){
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(messageText);
            }
            else{
                messageView.setVisibility(View.GONE);
            }

            // Only banners of type "payments" are requested. The adapter is updated in the
            // callback, and the dialog is shown right after the request is made without waiting
            // for the result.
            activity.getBelriniaApp().loadMessagesOfType("payments", new BannerListCallback() {
                @Override
                public void onResult(boolean success, int status, String message, List<Banner> messages) {
                    if(success){
                        adapter.setMessages(messages);
                    }
                }
            });

            activity.showCustomView(dialogView, dismissable);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {
        // The overlay is dismissed for any tap, even with no listener set. The listener then
        // receives "Cash on delivery" or "Online payment" as the type name.
        activity.dismissOverlay();
        if(listener != null) {
            if (view == cashOnDeliveryView) {
                listener.onPaymentSelected("Cash on delivery");
            } else if (view == onlinePaymentView) {
                listener.onPaymentSelected("Online payment");
            }
        }
    }
}
