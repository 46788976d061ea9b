/*
 * Binds AttributeOption rows: getView inflates or reuses a row, caches its child views in an
 * OptionViewHolder tag, and then sets every view's state from the option at that position, so a
 * recycled row carries nothing over. The name gains a price suffix for positive differences,
 * unavailable options are dimmed with the indicator shown, and Picasso loads each option's image.
 * Only the selector button reports a selection, with position and option, to the listener;
 * unavailable options are reported as well, leaving the choice to the caller.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.AttributeOption;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Adapter for attribute option rows. Rows are inflated from layoutId, not from the layout given to
 * super, and items are read from the same list passed in.
 */
public class AttributeOptionGridAdapter extends ArrayAdapter<AttributeOption> {

    Context context;
    int layoutId;
    /**
     * The caller's list, shared with super, so changes to it show in the next getView, with
     * notifyDataSetChanged needed to redraw.
     */
    List<AttributeOption> options;
    /**
     * May be null; then the selector buttons get no click handler from this adapter.
     */
    OptionSelectListener listener;

    // Constructor
    public AttributeOptionGridAdapter(Context context, int layoutId, List<AttributeOption> options, OptionSelectListener listener) {
        // The layout given to super is not used for drawing, since getView is overridden; super
        // still counts rows from the same list.
        super(context, R.layout.view_attribute_option_icongrid, options);
        this.context = context;
        this.layoutId = layoutId;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public AttributeOption getItem(int position) {
        // Reads the list passed to the constructor directly, so a position outside it throws.
        return options.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        OptionViewHolder holder = null;

        // Read into a final variable so the click handler below can capture this row's option.
        final AttributeOption option = getItem(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false so the layout's own parameters apply while the grid adds the
            // view itself.
            view = inflater.inflate(layoutId, parent, false);

            holder = new OptionViewHolder();
            holder.cardView = (CardView) view.findViewById(R.id.cardView);
            holder.nameView = (TextView) view.findViewById(R.id.option_name);
            holder.imageView = (ImageView) view.findViewById(R.id.option_image);
            holder.selectorButton = (Button) view.findViewById(R.id.optionSelector);
            // Unlike cardView, the indicator is used below without a null check, so any layout
            // passed as layoutId needs R.id.disabledIndicator.
            holder.disabledIndicator = view.findViewById(R.id.disabledIndicator);

            // Stored as the tag so a reused view skips the findViewById calls.
            view.setTag(holder);
        } else {
            holder = (OptionViewHolder) view.getTag();
        }

        // The plain name is set first so that a recycled row never keeps an earlier option's price
        // suffix. A difference of 20 appends " (+ ₹", formatDouble(20) and ")".
        holder.nameView.setText(option.getName());
        if(option.getPriceDifference() > 0) {
            // Only positive differences are shown; zero or a negative one leaves the plain name.
            holder.nameView.setText(option.getName() + " (+ ₹"+ AppUtils.formatDouble(option.getPriceDifference())+ ")");
        }

        // Both branches set elevation, alpha, text colour and indicator visibility, so a recycled
        // row takes on this option's state.
        if(option.isAvailable() == true) {
            // The layout's elevation, which setCardElevation(0) below leaves as the maximum.
            if(holder.cardView != null)
                holder.cardView.setCardElevation(holder.cardView.getMaxCardElevation());
            // Full alpha restores an image dimmed to 0.6 by an earlier bind of the same view.
            holder.imageView.setAlpha((float) 1);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.disabledIndicator.setVisibility(View.GONE);
        }
        else {
            // Some layouts passed as layoutId may have no cardView, hence the null check.
            if(holder.cardView != null)
                holder.cardView.setCardElevation(0);
            holder.imageView.setAlpha((float) 0.6);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.disabled_color));
            holder.disabledIndicator.setVisibility(View.VISIBLE);
        }

        // Setting image
        RequestCreator requestCreator = Picasso.get().load(option.getImageURL());
        requestCreator.placeholder(R.drawable.image_default_belrinia);
        // The same drawable shows while loading and when loading fails.
        requestCreator.error(R.drawable.image_default_belrinia);
        // Tagging with the context lets Picasso requests be paused or cancelled as a group for
        // that context.
        requestCreator.tag(context);
        // Loading into the ImageView replaces any earlier request for it, so a recycled row does
        // not later receive the previous option's image.
        requestCreator.into(holder.imageView);

        // The click handler is set on every bind so it reports this row's position and option
        // rather than those the recycled view first showed.
        if(listener != null) {
            holder.selectorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and option are the final copies captured for this bind.
                    listener.onOptionSelected(position, option);
                }
            });
        }

        return view;
    }

    /**
     * Implemented by the screen owning the grid, which receives the row index and its option.
     */
    public interface OptionSelectListener{
        void onOptionSelected(int position, AttributeOption option);
    }

    class OptionViewHolder {
        /**
         * Null when the inflated layout has no R.id.cardView.
         */
        CardView cardView;
        TextView nameView;
        ImageView imageView;
        Button selectorButton;
        View disabledIndicator;
    }
}
