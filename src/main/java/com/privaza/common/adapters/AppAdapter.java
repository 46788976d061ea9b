/*
 * Shows launchable-activity entries (ResolveInfo) in a RecyclerView, each row with the label and
 * icon that the PackageManager loads for it. The caller owns the list it hands in: addApps appends
 * to that same list and triggers a full rebind, and getApp reads from it by position. A tap on a
 * row's container goes to the OnItemClickListener with the row's position. With no listener, the
 * container is made unclickable instead.
 */
package com.privaza.common.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {

    /**
     * The caller's list, held by reference and not copied, so items added by addApps also appear
     * in it.
     */
    List<ResolveInfo> apps;
    OnItemClickListener listener;
    Context context;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class AppHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView iconView;
        TextView labelView;

        public AppHolder(View itemView) {
            super(itemView);
            container = (LinearLayout)itemView.findViewById(ViewIds.app_container);
            iconView = (ImageView)itemView.findViewById(ViewIds.app_icon);
            labelView = (TextView)itemView.findViewById(ViewIds.app_label);
        }
    }

    public AppAdapter(Context context, List<ResolveInfo> apps, OnItemClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.app_list_item, null);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, final int position) {

        // The label and icon are loaded through the PackageManager on every bind and are not
        // cached per item.
        final ResolveInfo item = apps.get(position);
        String name = item.loadLabel(context.getPackageManager()).toString();
        holder.labelView.setText(name);
        holder.iconView.setImageDrawable(item.activityInfo.loadIcon(context.getPackageManager()));
        // The container may be missing from the layout, so both branches check it first. Without a
        // listener, the row can't take clicks.
        if (listener != null && holder.container != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound.
                    listener.onItemClick(position);
                }
            });
        } else if (holder.container != null) {
            holder.container.setClickable(false);
        }
    }

    public void addApps(List<ResolveInfo> applist) {
        // A null or empty list changes nothing and skips the rebind.
        if (applist != null && applist.size() > 0) {
            for (int i = 0; i < applist.size(); i++) {
                apps.add(applist.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public ResolveInfo getApp(int position) {
        // Past the end this returns null, but a negative position still reaches get and throws
        // IndexOutOfBoundsException.
        if (position < apps.size()) {
            return apps.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses a holder only for rows of the same view type, so with one type per
        // position each holder is rebound only to the position it was created for.
        return position;
    }
}
