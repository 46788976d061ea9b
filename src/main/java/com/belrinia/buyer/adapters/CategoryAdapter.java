/*
 * Renders categories as tiles with a top-to-bottom gradient background, an icon loaded through
 * Picasso, an upper-cased name and, for categories whose status is false, a disabled message. A
 * tap goes to onCategorySelected for an enabled category and onCategoryDisabledClicked otherwise.
 * The list given to the constructor is kept and grown or refilled in place by addCategories and
 * replaceCategories, each ending in a full refresh.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    Context context;
    CategoryListener listener;
    List<Category> categories;

    public interface CategoryListener {
        void onCategorySelected(int position);
        void onCategoryDisabledClicked(int position);
    }

    public CategoryAdapter(Context context, List<Category> categories, CategoryListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void addCategories(List<Category> newList) {
        // newList must not be null; an empty list appends nothing but still triggers a refresh.
        if(newList.size() > 0) {
            for(int i=0;i<newList.size();i++) {
                categories.add(newList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public Category getCategory(int position) {
        // Returns null for any out-of-range position, so onBindViewHolder simply leaves that row
        // unbound.
        if(position >= 0 && position < categories.size()) {
            return categories.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        try {

            final Category category = getCategory(position);

            if (category != null) {

                try {
                    // The gradient runs from the background colour at the top to the gradient
                    // colour at the bottom; if building or setting it throws, the catch falls back
                    // to the flat background colour.
                    GradientDrawable drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{AppUtils.parseColorOrDefault(category.getBackgroundColor()), AppUtils.parseColorOrDefault(category.getGradientColor())});

                    drawable.setCornerRadius(0);

                    holder.containerView.setBackground(drawable);
                }catch (Exception e) { holder.containerView.setBackgroundColor( AppUtils.parseColorOrDefault(category.getBackgroundColor()) );   }

                try {
                    RequestCreator requestCreator = Picasso.get().load(category.getIconURL());
                    // Tagging the request with the context lets Picasso pause or cancel all of
                    // this screen's image loads as a group by that tag.
                    requestCreator.tag(context);
                    requestCreator.into(holder.imageView);
                } catch (Exception e) { }

                // The name is padded with one space before and two after.
                holder.nameView.setText(" " + category.getName().toUpperCase() + "  ");

                // Both branches set visibility because holders are reused, and a row would
                // otherwise keep the previous category's disabled message.
                if(category.getStatus() == false) {
                    holder.disabledInfoView.setVisibility(View.VISIBLE);
                    holder.disabledInfoView.setText(category.getDisabledTitle());
                }else {
                    holder.disabledInfoView.setVisibility(View.GONE);
                }

                if(listener != null) {
                    holder.selectorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status is read when the tap happens, from the Category object
                            // captured at bind time.
                            if(category.getStatus() == true)
                                listener.onCategorySelected(position);
                            else
                                listener.onCategoryDisabledClicked(position);
                        }
                    });
                }
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category, null);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        View selectorView, containerView;
        ImageView imageView;
        TextView nameView, disabledInfoView;

        public CategoryViewHolder(View convertView) {
            super(convertView);
            selectorView = convertView.findViewById(R.id.itemSelector);
            containerView = convertView.findViewById(R.id.container);
            imageView = (ImageView) convertView.findViewById(R.id.image);
            nameView = (TextView) convertView.findViewById(R.id.name);
            disabledInfoView = (TextView) convertView.findViewById(R.id.disabled_info);
        }
    }

    public void replaceCategories(List<Category> newList) {
        categories.clear();
        addCategories(newList);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type means RecyclerView only reuses a holder for the
        // same position, so in practice each row gets its own holder.
        return position;
    }
}
