/*
 * Shows saved and previously used addresses in a RecyclerView, with an icon by type, an optional
 * title and the full address. The list passed to the constructor is kept and changed in place by
 * the add, replace, update and remove methods, and each of them redraws the whole list. Row taps
 * and menu taps are reported by position through ItemActionListener.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.p.AddressRecord;
import com.belrinia.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {
	
	Context context;
	int layoutResId;
	/**
	 * This is the caller's own list, not a copy, so changes made here are visible to the caller
	 * and the other way round.
	 */
	List<AddressRecord> items;

	ItemActionListener listener;
	
	public class PlaceViewHolder extends RecyclerView.ViewHolder {
				
		FrameLayout itemSelector;
        FrameLayout menuOptions;
		ImageView typeIcon;
		TextView placeTitle;
		TextView placeName;
		
		public PlaceViewHolder(View view) {
			super(view);
            itemSelector = (FrameLayout) view.findViewById(R.id.itemSelector);
			menuOptions = (FrameLayout) view.findViewById(R.id.menuOptions);
			typeIcon = (ImageView) view.findViewById(R.id.type_icon);
			placeTitle = (TextView) view.findViewById(R.id.place_title);
			placeName = (TextView) view.findViewById(R.id.place_name);
		}
	}
	
	public PlaceAdapter(Context context, int layoutResId, List<AddressRecord> items, ItemActionListener listener) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
        this.listener = listener;
	}
	
	@Override
	public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, null);
		return new PlaceViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(final PlaceViewHolder holder, final int position) {
		
		// A type of "history", in any letter case, gets the previous-use icon; every other type
		// gets the favourite icon.
		final AddressRecord address = items.get(position);
		
		// Settings Icon
		if(address.getType().equalsIgnoreCase("history"))
			holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_previous));
		else
			holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favourite));

        // Settings Title
		if(address.getTitle()!=null && address.getTitle().length()>0) {
			holder.placeTitle.setText(address.getTitle());
			holder.placeTitle.setVisibility(View.VISIBLE);
		}
		else
			holder.placeTitle.setVisibility(View.GONE);

		// Settings Address
		holder.placeName.setText(address.getFullAddress());

		// settings on Click Listener
		if(listener!=null){
		    holder.itemSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time; every mutator calls
                    // notifyDataSetChanged, which rebinds rows so the captured position stays
                    // current.
                    listener.onItemClick(position);
                }
            });
            holder.menuOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					listener.onMenuClick(position, holder.menuOptions);
                }
            });
        }
	}
	
	
	// Replacing all items with new items
	public void replaceItems(List<AddressRecord> allItems) {
		// The list is cleared first, so a null or empty argument leaves the adapter empty.
		items.clear();
		
		if(allItems!=null && allItems.size()>0) {
			for(int i=0;i<allItems.size();i++) {
				// Null titles are replaced by "" on the incoming objects themselves before they
				// are added.
				if(allItems.get(i).getTitle()==null)
					allItems.get(i).setTitle("");
				items.add(allItems.get(i));
			}
		}
		
		notifyDataSetChanged();
	}
	// updating Item
	public void updateItem(int position, AddressRecord place) {

		// The position must lie within the list, because List.set throws otherwise.
		items.set(position, place);

		notifyDataSetChanged();
	}
	// Returning number of items
	@Override
	public int getItemCount() {
		return items.size();
	}
	// Adding New Item
	public void addItem(AddressRecord location) {
		items.add(location);
		notifyDataSetChanged();
	}
	public void addItems(List<AddressRecord> allItems) {
		// A null or empty list changes nothing and skips the redraw.
		if(allItems!=null && allItems.size()>0) {
			for(int i=0;i<allItems.size();i++) {
				if(allItems.get(i).getTitle()==null)
					allItems.get(i).setTitle("");
				items.add(allItems.get(i));
			}
			notifyDataSetChanged();
		}
	}
	// Deleting Item at index
	public void removeItem(int index) {
		items.remove(index);
		notifyDataSetChanged();
	}
	

	public List<AddressRecord> getItems() {
		// Returns a new list, so changes to it do not affect the adapter's rows.
		List<AddressRecord> addresses = new ArrayList<>();
		for(int i=0;i<items.size();i++)
			addresses.add(items.get(i));
		return addresses;
	}
	
	public AddressRecord getItem(int position) {
		// Positions at or past the end yield null instead of throwing.
		if(position<items.size())
			return items.get(position);
		return null;
	}
	public int getSize() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the position makes every row its own view type, so a recycled holder is only
		// reused for the same position.
		return position;
	}

	
	
	public interface ItemActionListener {
		void onItemClick(int position);
		void onMenuClick(int position, View menuButtonView);
	}
}
