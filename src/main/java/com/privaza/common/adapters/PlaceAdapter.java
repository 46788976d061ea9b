/*
 * Lists places, each a map of string fields, in a RecyclerView whose rows show a title, a vicinity
 * line, a divider and an action button. The list passed in is kept, grown in place by addPlaces
 * and emptied by clearPlaces, and each of these rebinds every row. Only the action button carries
 * a click, which reaches the listener as the row's position. The row itself gets no click handler
 * here.
 */
package com.privaza.common.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;

import java.util.List;
import java.util.Map;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceHolder> {

    /**
     * Held by reference, so addPlaces and clearPlaces change the caller's list.
     */
    List<Map<String, String>> places;
    OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class PlaceHolder extends RecyclerView.ViewHolder {

        TextView titleView, vicinityView;
        Button button;
        View divider;

        public PlaceHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(ViewIds.action_button);
            titleView = (TextView) itemView.findViewById(ViewIds.title);
            vicinityView = (TextView) itemView.findViewById(ViewIds.vicinity);
            divider = itemView.findViewById(ViewIds.divider);
        }
    }

    /**
     * The context argument is accepted but not stored.
     */
    public PlaceAdapter(Context context, List<Map<String, String>> places, OnItemClickListener listener) {
        this.places = places;
        this.clickListener = listener;
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.place_list_item, null);
        return new PlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaceHolder holder, final int position) {
        try {
            Map<String, String> item = places.get(position);
            Log.e("title adapter", "" + item);
            // Rows read only the "title" and "vicinity" keys. A missing key gives null, which
            // TextView shows as empty text.
            holder.titleView.setText(item.get("title"));
            holder.vicinityView.setText(item.get("vicinity"));
            // The last row hides its divider but keeps its space. Other rows show theirs, as a row
            // that was last before more places came may be bound again.
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // With no listener, or no button in the layout, the button gets no handler here.
            if (clickListener != null && holder.button != null) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(position);
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Only ArrayIndexOutOfBoundsException is caught. It is printed, and the row keeps
            // whatever it showed before.
            ex.printStackTrace();
        }
    }

    public void addPlaces(List<Map<String, String>> newPlaces) {
        // Unlike a null list, an empty list still triggers a full rebind.
        if (newPlaces != null) {
            for (int i = 0; i < newPlaces.size(); i++) {
                places.add(newPlaces.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clearPlaces() {
        // Clearing and notifying together keep getItemCount in step with what RecyclerView has
        // been told.
        places.clear();
        notifyDataSetChanged();
    }

    public Map<String, String> getPlace(int position) {
        // Past the end this returns null, but a negative position throws from get.
        if (position < places.size()) {
            return places.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is never shared between positions.
        return position;
    }
}
