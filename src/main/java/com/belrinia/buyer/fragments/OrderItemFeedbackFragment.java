/*
 * Shows one ordered item as a card, with its capitalised name and its image, inside a carousel
 * layout scaled by a factor given at creation. newInstance packs the scale and the item as JSON
 * into the arguments, and onViewCreated reads them back before filling the views, so the fragment
 * must be created through newInstance.
 */
package com.belrinia.buyer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vLinearLayout;
import com.google.gson.Gson;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class OrderItemFeedbackFragment extends BaseFragment {

    // Views
    vLinearLayout carouselLayout;
    ImageView itemImageView;
    TextView itemNameText;

    // Objects
    PlacedOrderItem orderItem;
    /**
     * Scale factor applied to the carousel card through setScaleBoth.
     */
    float viewScale;

    public OrderItemFeedbackFragment() {
    }



    /**
     * The item travels as JSON in the arguments and is parsed back in onViewCreated, so PlacedOrderItem
     * must round-trip through Gson.
     */
    public static Fragment newInstance(Context context, float viewScale, PlacedOrderItem orderItem){
        Bundle args = new Bundle();
        args.putFloat("viewScale", viewScale);
        args.putString("cartItemDetails", new Gson().toJson(orderItem));

        return Fragment.instantiate(context, OrderItemFeedbackFragment.class.getName(), args);
    }


    // Initialize methods

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewScale = getArguments().getFloat("viewScale");
        orderItem = new Gson().fromJson(getArguments().getString("cartItemDetails"), PlacedOrderItem.class);

        carouselLayout = (vLinearLayout) view.findViewById(R.id.carouselHolder);
        carouselLayout.setScaleBoth(viewScale);

        itemImageView = (ImageView) view.findViewById(R.id.item_image);
        itemNameText = (TextView) view.findViewById(R.id.item_name);
        TextView itemDetailsText = (TextView) view.findViewById(R.id.item_details);

        // The item must carry meat item details. A null there throws on this line.
        itemNameText.setText(AppUtils.capitalize(orderItem.getMeatItemDetails().getName()));

        // The same default drawable is the placeholder while loading and the error image if the
        // load fails.
        RequestCreator requestCreator = Picasso.get().load(orderItem.getMeatItemDetails().getImageURL());
        requestCreator.placeholder(R.drawable.image_default);
        requestCreator.error(R.drawable.image_default);
        // fit sizes the image to the measured ImageView, and centerCrop fills it by cropping the
        // overflow. Tagging with context lets this screen's requests be paused or cancelled
        // together.
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.tag(context);
        requestCreator.into(itemImageView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_item_feedback, container, false);
    }


}
