/*
 * Shows one item of a placed order. onCreate reads the item as JSON from the launching intent,
 * looks up the views into the widget fields, and passes the item to showOrderItemDetails. That
 * method fills in the title, status, image, price, quantity, the names of the chosen options and
 * any special instructions. It then asks the feedback API for the item's review, and the rating
 * block becomes visible only if the callback returns a positive rating.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.FeedbacksApi;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.belrinia.buyer.model.Product;
import com.belrinia.buyer.model.ProductAttribute;
import com.belrinia.buyer.model.Review;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class OrderItemDetailsActivity extends BuyerBaseActivity {

    //WIDGETS
    ImageView itemImage;
    /**
     * Each widget field is null until onCreate assigns it, and showOrderItemDetails writes to them
     * directly.
     */
    TextView itemStatus;
    TextView itemPrice;
    TextView itemQuantity;
    TextView itemPreferences;
    View instructionsView;
    TextView instructions;
    View feedbackView;
    RatingBar feedbackRating;
    TextView feedbackComments;
    //--------------------------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_item_details);
        initViews();

        getAnalyticsTracker().sendScreen("Order Item Details");


        //--------------------------------------------------------------------------------------------//

        itemImage = (ImageView) findViewById(R.id.item_image);
        itemStatus = (TextView) findViewById(R.id.item_status);

        itemPrice = (TextView) findViewById(R.id.item_price);
        itemQuantity = (TextView) findViewById(R.id.item_quantity);
        itemPreferences = (TextView) findViewById(R.id.item_preferences);

        instructionsView = findViewById(R.id.instructionsView);
        instructions = (TextView) findViewById(R.id.instructions);

        feedbackView = findViewById(R.id.feedbackView);
        feedbackRating = (RatingBar) findViewById(R.id.feedback_rating);
        feedbackComments = (TextView) findViewById(R.id.feedback_comments);

        //--------------------------------------------------------------------------------------------//

        Gson gson = new Gson();
        // The extra holds a PlacedOrderItem serialized as JSON, which Gson maps back onto the
        // model by field name.
        PlacedOrderItem orderItem = gson.fromJson(getIntent().getStringExtra("ORDER_ITEM_DETAILS"), PlacedOrderItem.class);
        showOrderItemDetails(orderItem);


    }





    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including the toolbar's up arrow, acts as back, and returning true
        // marks the selection as handled.
        onBackPressed();
        return true;
    }



    public void showOrderItemDetails(PlacedOrderItem orderItem) {

        Product item = orderItem.getMeatItemDetails();

        showContent();


        // SETTING ORDER ITEM DETAILS --------------------------
        setTitleText(item.getNameWithCategoryAndSize());
        itemStatus.setText(orderItem.getStatusString());

        RequestCreator requestCreator;
        requestCreator = Picasso.get()
                .load(item.getThumbnailImageURL());
        // The same default drawable is shown while the image loads and when it fails to load.
        requestCreator.placeholder(R.drawable.image_default_belrinia);
        requestCreator.error(R.drawable.image_default_belrinia);
        // Tagging with the context groups this request so Picasso can pause or cancel requests for
        // this screen by that tag.
        requestCreator.tag(context);
        requestCreator.into(itemImage);

        itemPrice.setText(appName + AppUtils.formatDouble(orderItem.getTotal()));
        // A quantity of exactly 1 keeps the unit singular; any other value, 0 included, appends
        // "s", so 3 with unit "kg" becomes "3 kgs".
        itemQuantity.setText(AppUtils.formatFloat(orderItem.getQuantity()) + " " + item.getQuantityUnit() + (orderItem.getQuantity() == 1?"":"s"));

        // Collect the names of the options chosen for each selected attribute
        List<String> optionNames = new ArrayList<>();
        // For each selected attribute, the loop scans the product's attributes for a matching ID
        // and adds the name of the first option whose value or ID equals the chosen option. A
        // selection with no match adds nothing, and names keep the order of the selections.
        for(int i=0;i<orderItem.getSelectedAttributes().size();i++){
            String attributeID =orderItem.getSelectedAttributes().get(i).getAttributeID();
            String optinID = orderItem.getSelectedAttributes().get(i).getOptinID();

            for(int k=0;k<item.getAttributes().size();k++){
                if(attributeID.equals(item.getAttributes().get(k).getID())){
                    ProductAttribute attribute = item.getAttributes().get(k);
                    for(int j=0;j<attribute.getAvailableOptions().size();j++){
                       if(optinID.equals(attribute.getAvailableOptions().get(j).getValue()) || optinID.equals(attribute.getAvailableOptions().get(j).getID())){
                            optionNames.add(attribute.getAvailableOptions().get(j).getName());
                            // This break leaves only the option loop, so the scan of product
                            // attributes goes on.
                            break;
                        }
                    }
                }
            }

        }
        itemPreferences.setText(AppUtils.join(optionNames));
        // Null, empty or whitespace-only instructions hide the block, so no empty box is shown.
        if(orderItem.getSpecialInstructions() != null && orderItem.getSpecialInstructions().trim().length() > 0){
            instructionsView.setVisibility(View.VISIBLE);
            instructions.setText(orderItem.getSpecialInstructions());
        }else {
            instructionsView.setVisibility(View.GONE);
        }
        // The block is hidden before the asynchronous request, so it stays hidden unless the
        // callback finds a rating.
        feedbackView.setVisibility(View.GONE);
        getApiService().getFeedbacksApi().getOrderItemFeedback(orderItem.getID(), new FeedbacksApi.OrderItemFeedbackListener() {
            @Override
            public void onResult(boolean success, int status, String message, Review review) {
                if(success){
                    // A rating of 0 or less counts as no feedback, as does a failed request.
                    if(review.getRating() > 0){
                        feedbackView.setVisibility(View.VISIBLE);
                        feedbackRating.setRating(review.getRating());
                        // Whitespace-only comments hide the comment line, while the stars still
                        // show.
                        if(review.getComments() != null && review.getComments().trim().length() > 0){
                            feedbackComments.setVisibility(View.VISIBLE);
                            feedbackComments.setText(review.getComments().trim());
                        }else {
                            feedbackComments.setVisibility(View.GONE);
                        }
                    }else {
                        feedbackView.setVisibility(View.GONE);
                    }
                }else {
                    feedbackView.setVisibility(View.GONE);
                }
            }
        });


    }


    
}
