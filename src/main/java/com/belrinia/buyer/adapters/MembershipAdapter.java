/*
 * Shows membership tiers as rows painted with each tier's background and text color strings, with
 * a details panel that the row's expand action opens and closes. Each bind starts the row
 * collapsed, paints it and fills the name and details text. It then wires the expand action to the
 * optional expand listener and the row selector to the click listener, both reporting the position
 * seen at bind time.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.MembershipTier;

import java.util.List;

public class MembershipAdapter extends RecyclerView.Adapter<MembershipAdapter.MembershipViewHolder> {

    /**
     * The caller's list is kept by reference, so setMemberships clears and refills that same
     * object; it must not be null, since getItemCount calls size on it.
     */
    List<MembershipTier> memberships;

    MembershipClickListener clickListener;
    /**
     * Optional and set through setExpandListener; it is read when a click happens rather than at
     * bind time, so setting it later still reaches rows already bound.
     */
    MembershipExpandListener expandListener;


    /**
     * The context argument is not stored or used.
     */
    public MembershipAdapter(Context context, List<MembershipTier> memberships, MembershipClickListener clickListener) {
        this.memberships = memberships;
        this.clickListener = clickListener;
    }

    public interface MembershipClickListener {
        void onItemClick(int position);
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return memberships.size();
    }

    @Override
    public void onBindViewHolder(final MembershipViewHolder holder, final int position) {

        MembershipTier details = memberships.get(position);

        try {
            // Holders can be rebound, so the row is reset to collapsed first; expansion is not
            // remembered across a rebind or notifyDataSetChanged.
            holder.expandCollapseIcon.setRotation(0);
            holder.detailsText.setVisibility(View.GONE);

            if (details != null) {

                try {
                    // Color.parseColor throws on a null or unparseable string, in which case the
                    // row falls back to white.
                    holder.container.setBackgroundColor(Color.parseColor(details.getBackgroundColor()));
                } catch (Exception e) {
                    holder.container.setBackgroundColor(Color.WHITE);
                }

                try {
                    // Name, details and the icon tint share one text color, with black as the
                    // fallback.
                    int textColor = Color.parseColor(details.getTextColor());
                    holder.nameText.setTextColor(textColor);
                    holder.detailsText.setTextColor(textColor);
                    holder.expandCollapseIcon.setColorFilter(textColor);
                } catch (Exception e) {
                    holder.nameText.setTextColor(Color.BLACK);
                    holder.detailsText.setTextColor(Color.BLACK);
                    holder.expandCollapseIcon.setColorFilter(Color.BLACK);
                }

                try {
                    // Applies both colors together only when both parse; if either throws, the
                    // fallbacks set above stay.
                    int backgroundColor = Color.parseColor(details.getBackgroundColor());
                    int textColor = Color.parseColor(details.getTextColor());
                    holder.container.setBackgroundColor(backgroundColor);
                    holder.nameText.setTextColor(textColor);
                    holder.detailsText.setTextColor(textColor);
                    holder.expandCollapseIcon.setColorFilter(textColor);
                } catch (Exception e) {
                }

                holder.nameText.setText(details.getTypeName());
                holder.detailsText.setText(AppUtils.htmlToText(details.getFormattedDetails()));

                // The details panel's visibility is the expand state: visible means expanded, with
                // the icon turned 180 degrees, and the listener gets the row's root view as an
                // anchor.
                holder.expandCollapseAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.detailsText.getVisibility() == View.VISIBLE) {
                            // Collapse
                            holder.expandCollapseIcon.setRotation(0);
                            holder.detailsText.setVisibility(View.GONE);

                            if (expandListener != null)
                                expandListener.onCollapsed(position, holder.itemView);

                        } else {
                            // Expand
                            holder.expandCollapseIcon.setRotation(180);
                            holder.detailsText.setVisibility(View.VISIBLE);

                            if (expandListener != null)
                                expandListener.onExpanded(position, holder.itemView);
                        }

                    }
                });

                // Without a click listener the selector gets no handler at all.
                if (clickListener != null) {
                    holder.itemSelector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemClick(position);
                        }
                    });
                }

            }

        } catch (Exception e) {
        }

    }

    @Override
    public MembershipViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the layout's root layout_ attributes are not applied.
        return new MembershipViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_membership, null));
    }

    public class MembershipViewHolder extends RecyclerView.ViewHolder {

        View itemSelector;
        View container;

        TextView nameText;


        TextView detailsText;
        View expandCollapseAction;
        ImageView expandCollapseIcon;

        public MembershipViewHolder(View itemView) {
            super(itemView);

            itemSelector = itemView.findViewById(R.id.itemSelector);
            container = itemView.findViewById(R.id.container);

            nameText = (TextView) itemView.findViewById(R.id.name);

            detailsText = (TextView) itemView.findViewById(R.id.details);
            expandCollapseAction = itemView.findViewById(R.id.actionExpandCollapse);
            expandCollapseIcon = (ImageView) itemView.findViewById(R.id.iconExpandCollapse);
        }
    }



    public void setMemberships(List<MembershipTier> memberships) {
        // Clears first, so passing this adapter's own list would empty it before the copy; a null
        // or empty argument leaves the list empty.
        this.memberships.clear();

        if (memberships != null && memberships.size() > 0) {
            for (int i = 0; i < memberships.size(); i++) {
                this.memberships.add(memberships.get(i));
            }
        }

        notifyDataSetChanged();
    }


    public interface MembershipExpandListener {
        void onExpanded(int position, View anchorView);
        void onCollapsed(int position, View anchorView);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public MembershipAdapter setExpandListener(MembershipExpandListener listener) {
        this.expandListener = listener;
        return this;
    }
}
