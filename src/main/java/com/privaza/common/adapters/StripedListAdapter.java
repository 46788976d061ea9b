/*
 * Backs a spinner with a list of strings. It inflates rows for both the closed view and the
 * drop-down, and stores each row's label in a RowHolder set as the view's tag. Both paths funnel
 * through bindRow, which sets the text and, when striping is on, alternates grey and white
 * backgrounds by position. The drop-down uses its own layout when one is set and falls back to the
 * item layout otherwise.
 */
package com.privaza.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;

import java.util.List;

public class StripedListAdapter extends ArrayAdapter<String>
{
    Context context;
    LayoutInflater inflater;
    /**
     * super is also given spinner_item, but both view methods inflate from these fields instead.
     */
    int itemLayout = LayoutIds.spinner_item;
    /**
     * -1 means no drop-down layout is set, so getDropDownView uses itemLayout.
     */
    int dropDownLayout = -1;
    /**
     * Starts false and nothing in this class sets it, so by default bindRow sets only the text.
     */
    boolean striped;

    public StripedListAdapter(Context context, List<String> objects) {
        super(context, LayoutIds.spinner_item, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void bindRow(int position, RowHolder holder)
    {
        holder.label.setText(getItem(position));
        if (striped) {
            // Even positions get grey and odd positions get white: 0 is grey, 1 is white, 2 is
            // grey. Every bind sets a colour, so a reused row never keeps the stripe from its last
            // position.
            if (position % 2 == 0) {
                holder.label.setBackgroundColor(Color.parseColor("#d1d1d1"));
            } else {
                holder.label.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        RowHolder holder;

        if (row == null) {
            try {
                if (dropDownLayout != -1) {
                    // If inflating throws, the exception is dropped and row stays null, which
                    // sends it to the fallback below.
                    row = LayoutInflater.from(context).inflate(dropDownLayout, parent, false);
                }
            } catch (Exception e) {

            }

            // Just fallback to item layout if dropdown fails
            if (row == null) {
                row = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            }

            holder = new RowHolder();
            holder.label = (TextView)row.findViewById(ViewIds.text);
            row.setTag(holder);
        }
        else {
            // A reused row is taken to carry the RowHolder that was set when it was inflated here.
            holder = (RowHolder)row.getTag();
        }

        bindRow(position, holder);
        return(row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        RowHolder holder;

        if (row == null) {
            row = inflater.inflate(itemLayout, parent, false);
            holder = new RowHolder();
            holder.label = (TextView)row.findViewById(ViewIds.text);
            row.setTag(holder);
        }
        else {
            holder=(RowHolder)row.getTag();
        }

        bindRow(position, holder);
        return(row);
    }

    class RowHolder {
        TextView label;
    }
}
