/*
 * Shows strings as tappable rows. Items containing simple line-break or bold tags are converted
 * through AppUtils.htmlToText, and the rest are shown as plain text. Only the row at
 * highlightIndex shows its hint view; every other row hides it. A tap on a row's text reports that
 * row's position to the CodeCallback.
 */
package com.privaza.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.privaza.common.callback.CodeCallback;
import com.privaza.common.utils.AppUtils;

import java.util.List;

public class SelectableTextAdapter extends RecyclerView.Adapter<SelectableTextAdapter.TextHolder> {

    List<String> items;
    CodeCallback listener;
    /**
     * Positions start at 0, so -1 matches no row and no hint is shown.
     */
    int highlightIndex = -1;


    public SelectableTextAdapter(Context context, List<String> items, int highlightIndex, CodeCallback listener) {
        this.items = items;
        this.highlightIndex = highlightIndex;
        this.listener = listener;
    }

    public class TextHolder extends RecyclerView.ViewHolder {
        TextView textView, hintView;

        public TextHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(ViewIds.text);
            hintView = (TextView)itemView.findViewById(ViewIds.hint);
        }
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.text_list_item, null);
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, final int position) {
        String item = items.get(position);
        // A null item sets nothing, so the row keeps whatever its views held before.
        if (item != null) {
            // Only these four tag strings trigger conversion. An item such as "a<i>b</i>" is shown
            // with its tags as typed.
            if (item.contains("<br>") || item.contains("</br>") || item.contains("<b>") || item.contains("</b>")) {
                holder.textView.setText(AppUtils.htmlToText(item));
            } else {
                holder.textView.setText(item);
            }
            // The hint view is optional in the layout.
            if (holder.hintView != null) {
                if (position == highlightIndex) {
                    holder.hintView.setVisibility(View.VISIBLE);
                } else {
                    holder.hintView.setVisibility(View.GONE);
                }
            }
            if (listener != null) {
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code passed on is the row's index in items.
                        listener.onCode(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
