/*
 * Binds a warehouse product row. It shows the name, highlight, source, a per-date price that is
 * struck through when discounted, alternate names, thumbnail, prep time and availability state,
 * and routes three taps to an ItemClickListener. Price lookup uses the holder's date, which comes
 * from setDate or, when blank, from the server time stored in BuyerPrefs. Any exception inside
 * bind is printed and stops binding at that point, leaving later views as a previous bind set
 * them.
 */
package com.belrinia.buyer.viewholders;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.DateAvailability;
import com.belrinia.buyer.model.Product;
import com.belrinia.buyer.model.WarehouseMeatItem;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    Context context;
    /**
     * When true, alternate names come from the English names list instead of the multilingual
     * list.
     */
    boolean englishNames;

    /**
     * Key for the availability lookup. When null or blank, getDate fills it from the server time.
     */
    String date;
    View itemSelectorView;
    TextView nameView, highlightView, multiNameView, priceView, sourceView, prepTimeView;

    ImageView imageView;

    View preOrderView, addOnView, priceLayout, unavailableLayout, addToCartButton, notifyButton, faderView;

    public ItemViewHolder(View view){
        super(view);
        context = view.getContext();

        itemSelectorView = view.findViewById(R.id.itemSelector);
        nameView = (TextView) view.findViewById(R.id.item_name);
        highlightView = (TextView) view.findViewById(R.id.highlight);
        preOrderView = view.findViewById(R.id.pre_order_status);
        addOnView = view.findViewById(R.id.add_on);
        sourceView = (TextView) view.findViewById(R.id.source);
        multiNameView = (TextView) view.findViewById(R.id.multi_item_name);

        imageView = (ImageView) view.findViewById(R.id.item_image);

        prepTimeView = (TextView) view.findViewById(R.id.preparation_time);
        priceView = (TextView) view.findViewById(R.id.item_price);
        priceLayout = view.findViewById(R.id.item_price_pan);
        unavailableLayout = view.findViewById(R.id.not_available_pan);
        addToCartButton = view.findViewById(R.id.actionAddToCart);
        notifyButton = view.findViewById(R.id.actionNotify);
        faderView = view.findViewById(R.id.fader);

    }


    /**
     * Nothing is bound when the item or its product details are null.
     */
    public void bind(WarehouseMeatItem warehouseMeatItem, ItemClickListener listener){
        try {
            if(warehouseMeatItem!= null && warehouseMeatItem.getMeatItemDetais()!=null) {

                Product meatItemDetails = warehouseMeatItem.getMeatItemDetais();

                // A null or blank size adds nothing; otherwise it is appended in parentheses, so
                // size "500g" adds " (500g)".
                nameView.setText(AppUtils.capitalize(meatItemDetails.getName()) + (meatItemDetails.getSize()==null || meatItemDetails.getSize().trim().length()==0 ? "" : " ("+meatItemDetails.getSize()+")"));

                // The highlight and source lines appear only for available items.
                if(warehouseMeatItem.isAvailable() && warehouseMeatItem.getHighlightText()!=null && warehouseMeatItem.getHighlightText().trim().length()>0){
                    highlightView.setVisibility(View.VISIBLE);
                    highlightView.setText(warehouseMeatItem.getHighlightText());
                }
                else
                    highlightView.setVisibility(View.GONE);

                preOrderView.setVisibility(meatItemDetails.isPreOrderable()?View.VISIBLE:View.GONE);
                addOnView.setVisibility(meatItemDetails.isAddOn()?View.VISIBLE:View.GONE);

                if(warehouseMeatItem.isAvailable() && warehouseMeatItem.getSource()!=null && warehouseMeatItem.getSource().trim().length()>0) {
                    sourceView.setVisibility(View.VISIBLE);
                    sourceView.setText(AppUtils.htmlToText("Sourced from <b>"+warehouseMeatItem.getSource().trim()+"</b>"));
                }
                else
                    sourceView.setVisibility(View.GONE);

                // The shown prices depend on the holder's date, because they come from the
                // availability entry for getDate().
                DateAvailability availabilityDetails = warehouseMeatItem.getAvailabilityDetailsForDate(getDate());

                priceView.setText("\u20B9 "+AppUtils.formatDouble(availabilityDetails.getSellingPrice())+"/"+meatItemDetails.getQuantityUnit());

                // When the actual price exceeds the selling price, the text is rebuilt as a
                // spannable. The strike span covers only the old price, because it is applied
                // before the selling price is appended. For example, actual 500 and selling 450
                // per kg show 500 struck through, followed by 450/kg. Errors here are swallowed,
                // keeping whatever text was set last.
                if(availabilityDetails.getActualSellingPrice() > availabilityDetails.getSellingPrice()) {
                    try {
                        priceView.setText(" \u20B9 " + AppUtils.formatDouble(availabilityDetails.getActualSellingPrice()) +" ", TextView.BufferType.SPANNABLE);
                        Spannable spanStrike = (Spannable) priceView.getText();
                        spanStrike.setSpan(new StrikethroughSpan(), 0, priceView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        priceView.append(" \u20B9 " + AppUtils.formatDouble(availabilityDetails.getSellingPrice())+"/"+meatItemDetails.getQuantityUnit());
                    }catch (Exception e){}
                }

                List<String> multiLingualNames = meatItemDetails.getMultiLingualNamesList();
                if(isEnglishNames()){ multiLingualNames = meatItemDetails.getEnglishNamesList(); }
                // Only the entries after the first are shown, as alternate names. For
                // ["A","B","C"] the view shows B and C joined by AppUtils.join. A list of zero or
                // one entries hides the view.
                if(multiLingualNames.size()>1){
                    List<String> multiLingualNamesOnly = new ArrayList<>();
                    for(int i=1; i<multiLingualNames.size(); i++){
                        multiLingualNamesOnly.add(multiLingualNames.get(i));
                    }

                    multiNameView.setVisibility(View.VISIBLE);
                    multiNameView.setText(AppUtils.join(multiLingualNamesOnly));
                }
                else
                    multiNameView.setVisibility(View.GONE);


                // The request is tagged with the context so loads can be grouped by it. fit and
                // centerCrop scale the thumbnail to the image view's bounds.
                RequestCreator requestCreator = Picasso.get().load(meatItemDetails.getThumbnailImageURL());
                requestCreator.placeholder(R.drawable.image_default_belrinia);
                requestCreator.error(R.drawable.image_default_belrinia);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.tag(context);
                requestCreator.into(imageView);


                // Hours are converted to whole minutes for formatDuration, so 1.5 hours becomes
                // 90. Fractions of a minute are dropped by the int cast.
                if(meatItemDetails.getPreparationHours()>0)
                    prepTimeView.setText("Prep. time: "+DateUtils.formatDuration((int)(meatItemDetails.getPreparationHours()*60), "hr", "min"));
                else
                    prepTimeView.setText("");


                // Unavailable items make the price and prep time INVISIBLE rather than GONE, so
                // those views still take up their space under the fader.
                if(warehouseMeatItem.isAvailable()){
                    priceLayout.setVisibility(View.VISIBLE);
                    prepTimeView.setVisibility(View.VISIBLE);
                    unavailableLayout.setVisibility(View.GONE);
                    notifyButton.setVisibility(View.GONE);
                    faderView.setVisibility(View.GONE);
                }
                else{
                    unavailableLayout.setVisibility(View.VISIBLE);
                    notifyButton.setVisibility(View.VISIBLE);
                    faderView.setVisibility(View.VISIBLE);

                    priceLayout.setVisibility(View.INVISIBLE);
                    prepTimeView.setVisibility(View.INVISIBLE);
                }


                // Action Listeners
                if(listener!=null) {
                    // Handlers are set only for a non-null listener, and none of them passes the
                    // item, so the implementer must know which item was bound.
                    itemSelectorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick();
                        }
                    });
                    addToCartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAddToCart();
                        }
                    });
                    notifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onNotify();
                        }
                    });
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The server date is computed once and cached in date, so later calls reuse it until setDate
     * replaces it.
     */
    public String getDate() { if(date==null || date.trim().length()==0) date = DateUtils.formatDate(new BuyerPrefs(context).getServerTime());  return date; }
    public boolean isEnglishNames() { return englishNames; }

    public interface ItemClickListener{
        void onItemClick();
        void onAddToCart();
        void onNotify();
    }

    /**
     * Returns the holder so it can be chained before bind. Passing null or blank makes the next
     * getDate fall back to the server time.
     */
    public ItemViewHolder setDate(String date) {
        this.date = date;
        return this;
    }
}
