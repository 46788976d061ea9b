/*
 * Shows a cart as a flat list of DetailsHolder entries, each either a day header or a cart item,
 * and picks the row layout by which of the two the entry carries. Cart rows show the product name,
 * the first category with the weight, the names of the selected attribute options looked up in the
 * product's attribute definitions, and the total with a currency label. Taps on a row and on its
 * menu button go to CartActionListener with the bound position. The list passed to the constructor
 * is kept and changed in place by removeItem and replaceItems, both of which refresh every row.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.viewholders.DateViewHolder;
import com.belrinia.buyer.model.DetailsHolder;
import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.ProductAttribute;
import com.belrinia.buyer.model.Product;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    CartActionListener listener;
    List<DetailsHolder> cartItems;
    String currencyLabel;

    public interface CartActionListener {
        void onItemSelected(int position);
        void onMenuClicked(int position, View view);
    }

    public CartAdapter(Context context, List<DetailsHolder> cartItems, CartActionListener listener) {
        this.context = context;
        this.cartItems = cartItems;
        this.listener  = listener;
        // Read once at construction, so every price row uses the same label.
        currencyLabel = context.getResources().getString(R.string.Rs);
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }


    // -210: day header, -213: cart item
    @Override
    public int getItemViewType(int position) {
        // Day details are checked first, so an entry carrying both kinds shows as a header; an
        // entry with neither gets -1, for which onCreateViewHolder returns null.
        if(position >= 0) {
            if(cartItems.get(position).getDayDetails() != null)
                return -210;
            else if(cartItems.get(position).getCartItemDetails() != null)
                return -213;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Any exception while binding is caught and ignored, leaving the holder's views as they
        // were last set.
        try {
            if (viewHolder.getItemViewType() == -210) {// DAY
                DateViewHolder holder = (DateViewHolder) viewHolder;
                holder.bind(context, position, cartItems.get(position).getDayDetails());
            }
            else if (viewHolder.getItemViewType() == -213) {
                final CartViewHolder holder = (CartViewHolder) viewHolder;
                final CartItem cartItem = cartItems.get(position).getCartItemDetails();

                if(cartItem != null) {

                    Product product = cartItem.getWarehouseMeatItemDetails().getMeatItemDetais();

                    holder.nameView.setText(AppUtils.capitalize(product.getNameWithSize()));

                    List<String> attributes = new ArrayList<>();
                    // Each selected attribute is turned into a display name through getOptionName;
                    // one that cannot be matched yields an empty string, which is still joined
                    // into the list.
                    for(int i=0;i<cartItem.getSelectedAttributes().size();i++) {
                        attributes.add(getOptionName(position, cartItem.getSelectedAttributes().get(i).getAttributeID(), cartItem.getSelectedAttributes().get(i).getOptinID()));
                    }

                    // Only the first category is used, title-cased, followed by ", " and the
                    // weight string; option names, if any, go on a second line. For example,
                    // category "curry cut" with two options gives "Curry Cut, <weight>" and then
                    // the two names joined.
                    String details = AppUtils.toTitleCase(product.getCategoriesList().get(0).getName()) + ", "+ cartItem.getWeightString();
                    details += (attributes.size() > 0 ? "\n"+ AppUtils.join(attributes):"");
                    holder.detailsView.setText(details);
                    holder.priceView.setText(currencyLabel+ AppUtils.formatDouble(cartItem.getTotal()));


                    // The click handlers capture the position at bind time; removeItem and
                    // replaceItems call notifyDataSetChanged, which rebinds rows so the captured
                    // positions match the new indices.
                    if(listener != null) {
                        holder.selectorLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onItemSelected(position);
                            }
                        });
                        holder.menuButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onMenuClicked(position, holder.menuButton);
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        if(type == -210) {
            // Inflated without a parent, so layout parameters on the layout's root element are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_date_item, null);
            return new DateViewHolder(view);
        }
        else if(type == -213) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cart_item, null);
            return new CartViewHolder(view);
        }
        return null;
    }

    public class CartViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout selectorLayout;
        TextView nameView, detailsView, priceView;
        Button menuButton;

        public CartViewHolder(View convertView) {
            super(convertView);

            selectorLayout = (RelativeLayout) convertView.findViewById(R.id.itemSelector);
            nameView = (TextView) convertView.findViewById(R.id.item_name);
            detailsView = (TextView) convertView.findViewById(R.id.item_details);
            priceView = (TextView) convertView.findViewById(R.id.item_price);
            menuButton = (Button) convertView.findViewById(R.id.menuOptions);
        }
    }


    public void removeItem(int position) {
        // Positions at or beyond the end are ignored.
        if(cartItems.size() > position) {
            cartItems.remove(position);
            notifyDataSetChanged();
        }
    }
    public List<CartItem> getCartItems() {
        // Collects only item entries, skipping headers and null entries, so indices in the
        // returned list do not line up with adapter positions.
        List<CartItem> items = new ArrayList<>();
        if(cartItems != null && cartItems.size() > 0) {
            for(int i=0;i<cartItems.size();i++) {
                if(cartItems.get(i) != null && cartItems.get(i).getCartItemDetails() != null) {
                    items.add(cartItems.get(i).getCartItemDetails());
                }
            }
        }
        return items;
    }
    public DetailsHolder getCartEntry(int position) {
        if (position < cartItems.size())
            return cartItems.get(position);
        else
            return null;
    }
    public String getOptionName(int position, String attributeID, String optionIDorValue) {
        // Finds the product attribute whose ID equals attributeID, then, within it, the first
        // option whose value or ID equals the given string. The outer loop keeps scanning after a
        // match, so a later attribute with the same ID overrides an earlier one. It returns ""
        // when nothing matches. It expects the entry at this position to be a cart item.
        CartItem cartItem = getCartEntry(position).getCartItemDetails();
        String optionName = "";

        for(int i=0;i<cartItem.getWarehouseMeatItemDetails().getMeatItemDetais().getAttributes().size();i++) {
            if(attributeID.equals(cartItem.getWarehouseMeatItemDetails().getMeatItemDetais().getAttributes().get(i).getID())) {
                ProductAttribute attribute = cartItem.getWarehouseMeatItemDetails().getMeatItemDetais().getAttributes().get(i);
                for(int j=0;j<attribute.getAvailableOptions().size();j++) {
                    if(optionIDorValue.equals(attribute.getAvailableOptions().get(j).getValue())
                       || optionIDorValue.equals(attribute.getAvailableOptions().get(j).getID())) {
                        optionName = attribute.getAvailableOptions().get(j).getName();
                        break;
                    }
                }
            }
        }
        return optionName;
    }

    public void replaceItems(List<DetailsHolder> newList) {
        // The entries are copied into the existing list instead of keeping newList, so later
        // changes to the caller's list do not reach the adapter; a null or empty newList leaves
        // the cart empty.
        cartItems.clear();
        if (newList != null && newList.size() > 0) {
            for (int i = 0; i < newList.size(); i++)
                cartItems.add(newList.get(i));
        }
        notifyDataSetChanged();
    }
}
