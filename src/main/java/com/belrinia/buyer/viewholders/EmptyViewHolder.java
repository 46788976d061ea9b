/*
 * Holder for a row with no content; it only wraps the given view.
 */
package com.belrinia.buyer.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View view) {
        super(view);


    }

}
