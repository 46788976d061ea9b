/*
 * Shows past orders as feedback rows, each titled with its delivery date and total and listing its
 * item names, and reports a tapped row's position to an optional listener. The adapter edits the
 * list it was given in place.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Order;

import java.util.List;

public class OrderFeedbackAdapter extends RecyclerView.Adapter<OrderFeedbackAdapter.FeedbackViewHolder> {

    List<Order> feedbacks;
    FeedbackClickListener listener;

    public OrderFeedbackAdapter(Context context, List<Order> feedbacks, FeedbackClickListener listener) {
        this.feedbacks = feedbacks;
        this.listener = listener;
    }

    public interface FeedbackClickListener {
        void onFeedbackClick(int position);
    }

    /**
     * Each position is its own view type, so holders are only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    @Override
    public void onBindViewHolder(final FeedbackViewHolder holder, final int position) {

        try {
            Order orderDetails = getFeedback(position);

            if (orderDetails != null) {
                // The title is the formatted delivery date followed by the rupee sign and the
                // grouped total in parentheses.
                holder.titleText.setText(orderDetails.getFormattedDeliveryDate() + " (\u20b9 " + AppUtils.formatGroupedNumber(orderDetails.getTotalAmount()) + ")");
                holder.detailsText.setText(orderDetails.getOrderItemsNames());

                // Without a listener the selector gets no click handler.
                if(listener!=null) {
                    holder.itemSelector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onFeedbackClick(position);
                        }
                    });
                }

            }

        } catch (Exception e) { e.printStackTrace(); }

    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_order_feedback, null);
        // Inflation without a parent loses the XML size, so the row is set to fill the list on
        // both axes.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        return new FeedbackViewHolder(view);
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder {
        View itemSelector;
        TextView titleText;
        TextView detailsText;
        public FeedbackViewHolder(View itemView) {
            super(itemView);
            itemSelector = itemView.findViewById(R.id.itemSelector);
            titleText = (TextView) itemView.findViewById(R.id.title);
            detailsText = (TextView) itemView.findViewById(R.id.details);
        }
    }


    /**
     * Appends and always notifies; a null argument throws on size, which is not caught here.
     */
    public void addFeedbacks(List<Order> feedbacks) {
        if(feedbacks.size() > 0) {
            for (int i = 0; i < feedbacks.size(); i++) {
                this.feedbacks.add(feedbacks.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void removeFeedback(int index) {
        // Out-of-range indexes are ignored without notifying; a valid removal redraws the whole
        // list.
        if(index >= 0 && index < feedbacks.size()) {
            feedbacks.remove(index);
            notifyDataSetChanged();
        }
    }

    public void setFeedbacks(List<Order> feedbacks) {
        // Clears before copying, so passing the adapter's own list leaves it empty.
        this.feedbacks.clear();
        addFeedbacks(feedbacks);
    }

    /**
     * Returns null for any index outside the list instead of throwing.
     */
    public Order getFeedback(int index) {
        if(index >= 0 && index < feedbacks.size()) {
            return feedbacks.get(index);
        }

        return null;
    }


}
