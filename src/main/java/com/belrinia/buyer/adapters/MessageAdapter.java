/*
 * Lists Banner messages in rows that BannerViewHolder binds, using a caller-chosen layout, and
 * reports a tapped row's position to an optional listener.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.viewholders.BannerViewHolder;
import com.belrinia.buyer.model.Banner;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<BannerViewHolder> {

    List<Banner> messages;
    int layoutId = R.layout.view_message;
    MessageClickListener listener;


    public MessageAdapter(Context context, List<Banner> messages, MessageClickListener listener) {
        // Falls back to the standard message layout.
        this(context, R.layout.view_message, messages, listener);
    }
    public MessageAdapter(Context context, int layoutId, List<Banner> messages, MessageClickListener listener) {
        this.layoutId = layoutId;
        this.messages = messages;
        this.listener = listener;
    }

    public interface MessageClickListener {
        void onMessageClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * A position outside the list binds a null banner; any exception while binding is printed and
     * the row is left as it is.
     */
    @Override
    public void onBindViewHolder(final BannerViewHolder holder, final int position) {

        try {

            final Banner message = getMessage(position);
            holder.bind(message, new BannerViewHolder.BannerClickListener() {
                @Override
                public void onBannerClick() {
                    if(listener!=null) {
                        listener.onMessageClick(position);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, null);
        // The row is inflated without a parent, so its XML size is lost; the home layout gets
        // MATCH_PARENT on both axes to fill the list.
        if(layoutId == R.layout.view_message_home) {
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }
        return new BannerViewHolder(view);
    }



    /**
     * Appends in order and always notifies, even for an empty list; a null list throws on size.
     */
    public void addMessages(List<Banner> messages) {

        if(messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                this.messages.add(messages.get(i));
            }
        }

        notifyDataSetChanged();

    }


    public void setMessages(List<Banner> messages) {
        // Clearing comes first, so passing the adapter's own list leaves it empty.
        this.messages.clear();

        addMessages(messages);

    }

    public Banner getMessage(int index) {
        // Returns null rather than throwing for a negative or too-large index.
        if(index >= 0 && index < messages.size()) {
            return messages.get(index);
        }

        return null;
    }


}
