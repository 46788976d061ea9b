/*
 * Shows one list mixing meat items, day headers, cart rows and message banners, where each entry
 * is a DetailsHolder carrying one of those kinds. getItemViewType picks a view type from the first
 * kind found, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * binds it. Item taps, add-to-cart and notify requests go to one optional listener, banner taps to
 * another, each by position. Banner and warehouse lists are wrapped into DetailsHolders before
 * they join the list, either replacing it or going in front.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.viewholders.BannerViewHolder;
import com.belrinia.buyer.viewholders.DateViewHolder;
import com.belrinia.buyer.viewholders.EmptyViewHolder;
import com.belrinia.buyer.viewholders.ItemViewHolder;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.DetailsHolder;
import com.belrinia.buyer.model.WarehouseMeatItem;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.ArrayList;
import java.util.List;

public class MixedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    List<DetailsHolder> items;

    MessageAdapter.MessageClickListener messageListener;
    MeatItemActionListener itemListener;
    int messageLayoutId = R.layout.view_message;

    String serverDate = "";


    public MixedItemAdapter(Context context, List<DetailsHolder> items) {
        this.context = context;
        this.items = items;
        BuyerPrefs prefs = new BuyerPrefs(context);
        // serverDate holds the formatted server time, read once here. Every meat item row gets this
        // same string through setDate.
        serverDate = DateUtils.formatDate(prefs.getServerTime());
    }


    /**
     * Lazily creates the backing list; prepending walks the input backwards so it keeps its order,
     * e.g. list [X] with input [A, B] becomes [B, X] and then [A, B, X]. Nothing is notified when
     * the input is null or empty.
     */
    private void insertItems(List<DetailsHolder> items, boolean atBeginning) {
        if (this.items == null)
            this.items = new ArrayList<>();

        if (items != null && items.size() > 0) {
            if (atBeginning && items.size() > 0) {
                for (int i = items.size() - 1; i >= 0; i--)
                    this.items.add(0, items.get(i));
            } else {
                for (int i = 0; i < items.size(); i++)
                    this.items.add(items.get(i));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Wraps each banner in a new DetailsHolder, adding the holder the setter returns; a null list
     * throws.
     */
    private List<DetailsHolder> toMessageItems(List<Banner> messages) {
        List<DetailsHolder> items = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            DetailsHolder item = new DetailsHolder();
            items.add(item.setMessageDetails(messages.get(i)));
        }
        return items;
    }

    private List<DetailsHolder> toWarehouseItems(List<WarehouseMeatItem> warehouseMeatItems) {
        List<DetailsHolder> items = new ArrayList<>();
        for (int i = 0; i < warehouseMeatItems.size(); i++) {
            DetailsHolder item = new DetailsHolder();
            items.add(item.setWarehouseMeatItemDetails(warehouseMeatItems.get(i)));
        }
        return items;
    }

    public int size() { return items.size(); }
    /**
     * Copies the entries into the adapter's own list instead of keeping the argument, and notifies
     * even when the result is empty.
     */
    public void setItems(List<DetailsHolder> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    // Click listener's setters //
    public MixedItemAdapter setItemListener(MeatItemActionListener listener) {
        this.itemListener = listener;
        return this;
    }
    public MixedItemAdapter setMessageListener(MessageAdapter.MessageClickListener listener) {
        this.messageListener = listener;
        return this;
    }
    /**
     * Replaces the whole list with the wrapped warehouse items.
     */
    public void setWarehouseItems(List<WarehouseMeatItem> warehouseMeatItems) {
        setItems(toWarehouseItems(warehouseMeatItems));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View types: -212 meat item, -210 day, -213 cart item, -220 message
    @Override
    public int getItemViewType(int position) {
        // Kinds are checked in a fixed order, so a holder with both a meat item and a day set
        // shows as a meat item. A holder with none gets -1, for which onCreateViewHolder makes no
        // holder, so every entry must carry one of the four kinds.
        if (position >= 0) {
            if (items.get(position).getWarehouseMeatItemDetails() != null)
                return -212;
            else if (items.get(position).getDayDetails() != null)
                return -210;
            else if (items.get(position).getCartItemDetails() != null)
                return -213;
            else if (items.get(position).getMessageDetails() != null)
                return -220;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            // The holder's type was fixed when onCreateViewHolder made it from getItemViewType, so
            // each cast below matches that holder.
            if (holder.getItemViewType() == -212) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.setDate(serverDate);
                // Callbacks report the position captured at this bind and do nothing while the
                // item listener is unset.
                viewHolder.bind(getItem(position).getWarehouseMeatItemDetails(), new ItemViewHolder.ItemClickListener() {
                    @Override
                    public void onItemClick() {
                        if (itemListener != null) {
                            itemListener.onItemSelected(position);
                        }
                    }

                    @Override
                    public void onAddToCart() {
                        if (itemListener != null) {
                            itemListener.onAddToCart(position);
                        }
                    }

                    @Override
                    public void onNotify() {
                        if (itemListener != null) {
                            itemListener.onNotifyWhenAvailable(position);
                        }
                    }
                });
            } else if (holder.getItemViewType() == -210) {
                DateViewHolder viewHolder = (DateViewHolder) holder;
                viewHolder.bind(context, position, items.get(position).getDayDetails());

            } else if (holder.getItemViewType() == -213) {
                EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
            } else if (holder.getItemViewType() == -220) {
                BannerViewHolder viewHolder = (BannerViewHolder) holder;
                // Banner taps go to the message listener, separate from the item listener.
                viewHolder.bind(getItem(position).getMessageDetails(), new BannerViewHolder.BannerClickListener() {
                    @Override
                    public void onBannerClick() {
                        if (messageListener != null) {
                            messageListener.onMessageClick(position);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failed bind is only printed; the row stays as previously bound.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any type other than the four below, including -1.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == -212) {
            // Layouts are inflated with a null parent, so their root layout_ attributes are not
            // applied.
            viewHolder = new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_meat_item, null));
        } else if (viewType == -210) {
            viewHolder = new DateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_date_item, null));
        } else if (viewType == -213) {
            viewHolder = new EmptyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_cart_item, null));
        } else if (viewType == -220) {
            viewHolder = new BannerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(messageLayoutId, null));
        }

        return viewHolder;
    }

    /**
     * Puts the items ahead of the current ones, keeping their order.
     */
    public void prependItems(List<DetailsHolder> items) {
        insertItems(items, true);
    }
    public void prependMessages(List<Banner> messages) {
        prependItems(toMessageItems(messages));
    }
    public DetailsHolder getItem(int index) {
        // Only the upper bound is checked: an index past the end gives null, while a negative one
        // goes straight to the list's get.
        if (index < items.size()) {
            return items.get(index);
        }
        return null;
    }
}
