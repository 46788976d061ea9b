/*
 * Lets a buyer add a product to the cart, or edit a cart item, by choosing a delivery date, a
 * quantity and attribute options, seeing the price, and then picking a delivery slot. onCreate
 * parses the item from intent JSON off the main thread. loadMeatItemDetails then fetches
 * attributes and any previous selection before bindMeatItemDetails builds the date and quantity
 * pickers. Choosing a date runs loadAttributes, and each option change flows through
 * updateAttributeAvailability and updatePriceDisplay. The add button runs loadSlotsForDate, whose
 * callbacks lead to showDeliverySlots and then to addItemToCart or updateCartItem. Selections are
 * read back from the row views held in attributeViews.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.Gson;

import com.privaza.common.callback.CodeCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.widgets.vGridView;
import com.privaza.common.widgets.vRecyclerView;
import com.privaza.common.widgets.vScrollView;
import com.privaza.common.widgets.vSpinner;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.AttributeOptionAdapter;
import com.belrinia.buyer.adapters.AttributeOptionGridAdapter;
import com.belrinia.buyer.adapters.DateSelectionAdapter;
import com.belrinia.buyer.api.ItemsApi;
import com.belrinia.buyer.api.model.CartRequest;
import com.belrinia.buyer.api.model.OrderRequest;
import com.belrinia.buyer.callbacks.BuyerCallback;
import com.belrinia.buyer.callbacks.IntPairCallback;
import com.belrinia.buyer.model.AttributeOption;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.model.DateAvailability;
import com.belrinia.buyer.model.DaySummary;
import com.belrinia.buyer.model.ItemAttribute;
import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.Product;
import com.belrinia.buyer.model.ProductAttribute;
import com.belrinia.buyer.model.StockLimit;
import com.belrinia.buyer.model.TimeSlot;
import com.belrinia.buyer.model.WarehouseMeatItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class AddorEditCartItemActivity extends BuyerBaseActivity implements View.OnClickListener {

    // Views
    vScrollView scrollView;
    ImageView itemImage;
    TextView highlightText;
    View preOrderStatus, addOnStatus;
    TextView preparationTimeText;
    TextView weightVaryInfo;
    View detailsView, nutritionsView, recipesView;
    View disableDateSelectionView;
    LinearLayout dateHolder;
    View attributesLoadingIndicator;
    View selectionHolder;
    View optionsHolder;
    LinearLayout weightHolder;
    LinearLayout attributesHolder;
    TextView totalPriceText;
    View actionsHolder;
    Button moreOptionsButton;
    FrameLayout addToCartButton;
    TextView confirmActionName;



    // USER Details (taken from prefs)
    BuyerDetails userProfile;

    // MeatItem
    String actionType = ""; // Add / Update
    /**
     * Set from the intent in Update mode, or in Add mode from the server's previous selection. Its
     * saved date, weight and options preselect the pickers, and UpdateCartCallback writes the new
     * values back into it.
     */
    CartItem cartItem;

    /**
     * Null until onCreate's background task sets it. If it stays null, the add button is disabled
     * and the details never load.
     */
    WarehouseMeatItem warehouseMeatItem;
    /**
     * Server time read once at creation and passed to the date availability and date option
     * builders.
     */
    String today;

    /**
     * Set by SlotLoadCallback after a stock check. In Add mode it limits both the quantity choices
     * and the offered dates on the next binding.
     */
    StockLimit stockAvailability;
    /**
     * Date of the chosen date option, or "select" for the placeholder. In Update mode it starts as
     * the cart item's formatted delivery timestamp.
     */
    String selectedDeliveryDate;


    /**
     * Chosen amount in pieces, kilograms or sets. Each binding resets it to 1, and it multiplies
     * the per-unit price in updatePriceDisplay.
     */
    double quantityMultiplier;
    /**
     * Set from the product's quantity type. The unit is also appended to the per-unit price suffix
     * of each option label.
     */
    String quantityLabel = "", quantityUnit = "";

    /**
     * Every row built by createAttributeView since loadAttributes last cleared it, in creation
     * order. After that clear, index i matches the product's attribute i, which
     * updateAttributeAvailability depends on.
     */
    List<View> attributeViews = new ArrayList<>();
    /**
     * Inflated once and reused for each date dialog, so the dialog's recycler gets a fresh adapter
     * every time it opens.
     */
    View datesDialogView;
    /**
     * sellingPrice is the per-unit base, replaced by the chosen date's price. The two sums cover
     * the selected options of enabled rows, and finalPrice is derived from all of them in
     * updatePriceDisplay.
     */
    double sellingPrice, priceDifferenceSum, finalPrice, weightDifferencePercentage;



    /**
     * Opens the icon grid activity for an attribute with many options, sending each option as its
     * own Gson JSON string. The chosen position returns through onActivityResult under request
     * code 25 and goes to the listener stored here. A second picker opened before the first result
     * arrives replaces the listener.
     */
    public void showAttributeOptionsPicker(String attributeName, List<AttributeOption> attributeOptions, IntPairCallback listener){

        optionSelectionListener = listener;

        List<String> attribute_options_jsons = new ArrayList<>();
        for(int i=0;i<attributeOptions.size();i++){    attribute_options_jsons.add(new Gson().toJson(attributeOptions.get(i)));   }
        Intent iconGridAttriuteOptionsIntent = new Intent(context, IconGridAttributeOptionsActivity.class);
        iconGridAttriuteOptionsIntent.putExtra("attributeName", attributeName);
        iconGridAttriuteOptionsIntent.putStringArrayListExtra("attribute_options_jsons", (ArrayList<String>) attribute_options_jsons);
        startActivityForResult(iconGridAttriuteOptionsIntent, 25);
    }
    /**
     * Callback of the latest icon grid picker, read in onActivityResult.
     */
    IntPairCallback optionSelectionListener;
    /**
     * Keeps exactly one of the two bottom buttons visible.
     */
    public void setAddToCartVisible(boolean visible){
        if(visible){
            moreOptionsButton.setVisibility(View.GONE);
            addToCartButton.setVisibility(View.VISIBLE);
        }
        else{
            addToCartButton.setVisibility(View.GONE);
            moreOptionsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the section starts with more-options and re-checks after the delay below. Hiding it
     * also hides the actions bar and scrolls to the first row in attributeViews.
     */
    public void setSlotSelectionVisible(boolean visible){
        if(visible) {
            selectionHolder.setVisibility(View.VISIBLE);
            actionsHolder.setVisibility(View.VISIBLE);
            setAddToCartVisible(false);
            // The wait of about 0.9 s gives the newly shown holders time to lay out before
            // isBottomVisible() is checked. onTick has nothing to do.
            new CountDownTimer(900, 100){
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // While content is left below the view, the more-options button stays.
                    // Otherwise add-to-cart is shown.
                    if(scrollView.isBottomVisible()==false){
                        setAddToCartVisible(false);
                    }
                    else{
                        setAddToCartVisible(true);
                    }
                }
            }.start();

        }
        else{
            selectionHolder.setVisibility(View.GONE);
            actionsHolder.setVisibility(View.GONE);


            if(attributeViews.size()>0) {
                scrollView.scrollToView(attributeViews.get(0));
            }
        }
    }

    /**
     * Applies one attribute's option change to the other rows. First it re-enables what the
     * previous option had disabled, then it disables what the new option disables, so when both
     * lists name an attribute the new option wins. Example: switching from option A, which
     * disabled attribute X, to option B, which disables nothing, shows X again. Whenever a
     * spinner's current option becomes unavailable, it moves to the adapter's first available
     * option.
     */
    public void updateAttributeAvailability(List<String> disabledAttributes, List<String> disabledAttributeOptions, List<String> prevAttributes, List<String> prevAttributeOptions){
        for(int i=0;i<attributeViews.size();i++){

            // Pairs view i with product attribute i, so the list must hold exactly the rows built
            // by loadAttributes, in order.
            ProductAttribute productAttribute = warehouseMeatItem.getMeatItemDetais().getAttributes().get(i);

            List<AttributeOption> attributeOptions = warehouseMeatItem.getMeatItemDetais().getAttributes().get(i).getAvailableOptions();

            View attributeView = attributeViews.get(i);
            TextView nameText = (TextView) attributeView.findViewById(R.id.name);
            View disabled_indicator = attributeView.findViewById(R.id.disabledIndicator);
            View options = attributeView.findViewById(R.id.optionsView);
            vSpinner optionsSpinner = (vSpinner) attributeView.findViewById(R.id.options);
            View not_applicable = attributeView.findViewById(R.id.not_applicable);

            // Lifts a lock set by the previous option.
            for(int k=0;k<prevAttributes.size();k++){
                if(productAttribute.getID().equals(prevAttributes.get(k))) {
                    nameText.setTextColor(context.getResources().getColor(R.color.black));
                    options.setVisibility(View.VISIBLE);
                    attributeView.findViewById(R.id.not_applicable).setVisibility(View.GONE);
                    disabled_indicator.setVisibility(View.GONE);
                    break;
                }
            }
            // Runs after the re-enable loop so a lock from the new option takes effect last.
            for(int k=0;k<disabledAttributes.size();k++){
                if(productAttribute.getID().equals(disabledAttributes.get(k))){
                    nameText.setTextColor(context.getResources().getColor(R.color.disabled_color));
                    options.setVisibility(View.INVISIBLE);
                    attributeView.findViewById(R.id.not_applicable).setVisibility(View.VISIBLE);
                    disabled_indicator.setVisibility(View.VISIBLE);
                    break;
                }
            }

            AttributeOptionAdapter adapter = (AttributeOptionAdapter)optionsSpinner.getAdapter();


            // Options freed by the previous choice become selectable again. The selection moves
            // only if it points at an unavailable option.
            for (int j = 0; j < attributeOptions.size(); j++){
                if(prevAttributeOptions.contains(attributeOptions.get(j).getID())){
                    adapter.setOptionAvailable(attributeOptions.get(j));

                    if(adapter.getItem(optionsSpinner.getSelectedItemPosition()).isAvailable() == false){
                        optionsSpinner.setSelection(adapter.getFirstAvailableIndex());
                    }
                }
            }

            // Options locked by the new choice are marked unavailable, and a selection resting on
            // one jumps to the first available option.
            for (int j = 0; j < attributeOptions.size(); j++) {
                if(disabledAttributeOptions.contains(attributeOptions.get(j).getID())){
                    adapter.setOptionUnavailable(attributeOptions.get(j).getID());

                    if(adapter.getItem(optionsSpinner.getSelectedItemPosition()).isAvailable() == false){
                        optionsSpinner.setSelection(adapter.getFirstAvailableIndex());
                    }
                }
            }




            // Only a row that was just re-enabled and is not locked now gets its state recomputed
            // from its adapter. Other rows keep what the loops above set.
            if(prevAttributes.contains(productAttribute.getID()) ==false || disabledAttributes.contains(productAttribute.getID())){
                continue;
            }

            // A row whose options are all unavailable is marked not applicable. Because pricing
            // and requests read the disabled indicator, this also drops the row from both.
            if(adapter.hasAvailableOption()){
                nameText.setTextColor(context.getResources().getColor(R.color.black));
                options.setVisibility(View.VISIBLE);

                not_applicable.setVisibility(View.GONE);
                disabled_indicator.setVisibility(View.GONE);
            }
            else{
                nameText.setTextColor(context.getResources().getColor(R.color.disabled_color));
                options.setVisibility(View.GONE);

                not_applicable.setVisibility(View.VISIBLE);
                disabled_indicator.setVisibility(View.VISIBLE);
            }

        }
    }



    /**
     * Starts the slot flow for a date: it shows a loading dialog and checks stock using the
     * selected item-level option ids. SlotLoadCallback carries the flow on, and
     * RetrySlotLoadAction calls this again with the same date.
     */
    final void loadSlotsForDate(String date){

        showLoading("Loading slots for "+date);
        getApiService().getStockApi().checkStock(warehouseMeatItem.getID(), getItemLevelOptionIds(), new SlotLoadCallback(this, date));
    }


    /**
     * Sends the edited entry with its id, hash, chosen slot, display text, quantity and enabled
     * selections. UpdateCartCallback finishes the screen or offers a retry with the same slot and
     * text.
     */
    public void updateCartItem(String slotID, String displayText){

        CartRequest cartRequest = new CartRequest(cartItem.getWarehouseMeatItemDetails().getID(), cartItem.getHash(), slotID, displayText, quantityMultiplier, getSelectedAttributes(), null);

        showLoading("Updating item, please wait..");
        getApiService().getCartApi().updateCartItem(cartItem.getID(), cartRequest, new UpdateCartCallback(this, displayText, slotID));
    }


    /**
     * Rebuilds the total and the weight note from the base price, the selected options of enabled
     * rows, and the quantity.
     */
    public void updatePriceDisplay(){

        // Both sums restart at zero so repeated calls do not accumulate.
        priceDifferenceSum = 0;
        weightDifferencePercentage = 0;

        for(int i=0;i<attributeViews.size();i++){
            View attributeView = attributeViews.get(i);
            TextView attributeNameText = (TextView) attributeView.findViewById(R.id.name);

            // Uses the same enabled test as getSelectedAttributes, so the price matches what is
            // sent.
            if(attributeView.findViewById(R.id.disabledIndicator).getVisibility() == View.GONE){

                // A row whose selected item cannot be read is logged and skipped, and the total
                // still updates from the others.
                try {
                    AttributeOption selectedOption = (AttributeOption) ((vSpinner) attributeView.findViewById(R.id.options)).getSelectedItem();

                    priceDifferenceSum += selectedOption.getPriceDifference();
                    weightDifferencePercentage += selectedOption.getWeightDifferencePercentage();
                }
                catch (Exception e){
                    e.printStackTrace();
                    Log.d("ShopLogs", "Error for "+attributeNameText.getText().toString().toUpperCase());
                }

            }
        }

        // Example: base 400, enabled options adding 50 and 0, quantity 1.5 gives (400 + 50) × 1.5
        // = 675.
        finalPrice = (sellingPrice + priceDifferenceSum) * quantityMultiplier;

        // Rounded to a whole number and shown in parentheses after appName.
        totalPriceText.setText("("+appName+" "+ AppUtils.formatFloat(Math.round(finalPrice))+")");

        // A positive summed percentage predicts the remaining weight. For example, quantity 2 with
        // 10 percent gives 2 - (2 × 10) / 100 = 1.8 kgs.
        if(weightDifferencePercentage >0){
            weightVaryInfo.setVisibility(View.VISIBLE);
            weightVaryInfo.setText( "The final weight of the item will be approximately "+ (quantityMultiplier - ((quantityMultiplier *weightDifferencePercentage)/100) +" kgs" ));
        }
        else if(warehouseMeatItem.getMeatItemDetais().getCategoryValue().equals("freshwatersf") || warehouseMeatItem.getMeatItemDetais().getCategoryValue().equals("seawatersf")){
            weightVaryInfo.setVisibility(View.VISIBLE);
            weightVaryInfo.setText("Final weight of the item will be reduced after cleaning and processing");
        }
        else{
            weightVaryInfo.setVisibility(View.GONE);
        }

        Log.d("ShopLogs", "Final price is "+finalPrice);

    }


    // Respond to back press
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, is treated as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetching again ends in bindMeatItemDetails, so the whole screen is rebuilt and prior choices
     * reset.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadMeatItemDetails();
    }

    /**
     * Handles only request 25. A result without a position (-1) or without a listener is ignored,
     * and the listener receives -1 as its previous position. A null data intent throws inside the
     * try and is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent){
        super.onActivityResult(requestCode, resultCode, dataIntent);


        if(requestCode == 25){
            if (resultCode == RESULT_OK) {

                try {
                    int whichOptionSelected = dataIntent.getIntExtra("position", -1);
                    if (whichOptionSelected != -1) {
                        if(optionSelectionListener!=null){
                            optionSelectionListener.onResult(-1, whichOptionSelected);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Routes the screen's clicks. Detail and recipe rows open the web view with the item id and
     * the caller's theme colours, nutrition opens the image viewer, more-options reveals the
     * bottom, and add-to-cart starts the slot flow.
     */
    @Override
    public void onClick(View view) {
        if(view==detailsView || view==recipesView){
            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("COLOR_PRIMARY_DARK", getIntent().getStringExtra("COLOR_PRIMARY_DARK"));
            intent.putExtra("COLOR_PRIMARY", getIntent().getStringExtra("COLOR_PRIMARY"));
            // Always replaced below, since this block runs only for the details or recipes view.
            String url = "https://www.store.example";
            if(view==detailsView){
                intent.putExtra("TITLE", "Product information");
                intent.putExtra("ANALYTICS_TITLE", "Product Information");
                url = "https://www.store.example/meatitem/details.html?id="+warehouseMeatItem.getMeatItemDetais().getID();
            }
            else if(view==recipesView){
                intent.putExtra("TITLE", "Recipes from our customers");
                intent.putExtra("ANALYTICS_TITLE", "Product Recipes");
                url = "https://www.store.example/meatitem/recipes.html?id="+warehouseMeatItem.getMeatItemDetais().getID();
            }

            intent.putExtra("URL", url);
            startActivity(intent);
        }
        else if(view==nutritionsView){
            Intent intent = new Intent(context, NutritionsActivity.class);
            intent.putExtra("URL", warehouseMeatItem.getMeatItemDetais().getNutritionsImage());
            intent.putExtra("COLOR_PRIMARY_DARK", getIntent().getStringExtra("COLOR_PRIMARY_DARK"));
            intent.putExtra("COLOR_PRIMARY", getIntent().getStringExtra("COLOR_PRIMARY"));
            startActivity(intent);
        }
        else if(view.equals(moreOptionsButton)){

            getAnalyticsTracker().sendEvent(true, "MeatItem", "More options", "");

            setAddToCartVisible(true);
            scrollView.scrollToBottom();
        }
        else if(view.equals(addToCartButton)) {

            // With no active session the buyer registers first. The click is replayed only when
            // the callback reports a new user.
            if(preferences.isSessionActive()==false){
                startRegisterWithMobile(new BuyerCallback() {
                    @Override
                    public void onResult(boolean isNewUser, String mobileNumber, BuyerDetails buyerDetails) {
                        if (isNewUser) {
                            addToCartButton.performClick();
                        }
                    }
                });
            }
            else {
                // Blank strings and the "select" placeholder count as no date.
                if (selectedDeliveryDate != null && selectedDeliveryDate.trim().length() > 0 && selectedDeliveryDate.equalsIgnoreCase("select") == false) {
                    // When adding an item that has a size variant, the buyer is asked first, and
                    // only a YES answer continues.
                    if (actionType.equalsIgnoreCase("Add") && warehouseMeatItem.getMeatItemDetais().getSize() != null && warehouseMeatItem.getMeatItemDetais().getSize().trim().length() > 0) {

                        showConfirm("Confirm", AppUtils.htmlToText(warehouseMeatItem.getMeatItemDetais().getName() + " is available in <b>" + warehouseMeatItem.getMeatItemDetais().getSize() + "</b> size variant. Do you want to continue?"), "NO", "YES", new ButtonCallback() {
                            @Override
                            public void onButtonClick(int button, String message) {
                                if (message.equalsIgnoreCase("YES")) {
                                    loadSlotsForDate(selectedDeliveryDate);
                                }
                            }
                        });

                    } else {
                        loadSlotsForDate(selectedDeliveryDate);
                    }
                } else {
                    showErrorMessage("* Please select date");
                }
            }


        }

    }

    /**
     * Order matters here: theme, stored profile and time, view lookup, then a background task
     * whose onPostExecute loads the details. That post runs on the main thread only after onCreate
     * returns, so scrollView, looked up later in this method, is set before the details bind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_cart_item);
        initViews();

        // A missing or malformed colour string leaves the default theme, because parse errors are
        // swallowed.
        try {
            if (getIntent().getStringExtra("COLOR_PRIMARY") != null) {
                // The dark shade falls back to the primary colour when absent.
                int colorPrimaryDark = Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY_DARK") != null ? getIntent().getStringExtra("COLOR_PRIMARY_DARK") : getIntent().getStringExtra("COLOR_PRIMARY"));
                int colorPrimary = Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY"));
                applyThemeColors(colorPrimaryDark, colorPrimary);
            }
        }catch (Exception e){}

        userProfile = preferences.getBuyerDetails();
        today = preferences.getServerTime();


        // Inflated with no parent and kept for reuse by every date dialog.
        datesDialogView = layoutInflater.inflate(R.layout.dialog_date_selection, null);


        itemImage = (ImageView) findViewById(R.id.item_image);
        highlightText = (TextView) findViewById(R.id.highlight);
        preOrderStatus = findViewById(R.id.pre_order_status);
        addOnStatus = findViewById(R.id.add_on);
        preparationTimeText = (TextView) findViewById(R.id.preparation_time);
        weightVaryInfo = (TextView) findViewById(R.id.weight_vary_info);
        detailsView = findViewById(R.id.showDetails);
        detailsView.setOnClickListener(this);
        nutritionsView = findViewById(R.id.showNutritionalFacts);
        nutritionsView.setOnClickListener(this);
        recipesView = findViewById(R.id.showRecipes);
        recipesView.setOnClickListener(this);

        disableDateSelectionView = findViewById(R.id.disableDateSelection);
        dateHolder = (LinearLayout) findViewById(R.id.dateHolder);
        attributesLoadingIndicator = findViewById(R.id.attributesLoadingIndicator);
        selectionHolder = findViewById(R.id.selectionHolder);
        optionsHolder = findViewById(R.id.optionsHolder);
        weightHolder = (LinearLayout) findViewById(R.id.weightHolder);
        attributesHolder = (LinearLayout)findViewById(R.id.attributesHolder);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        actionsHolder = findViewById(R.id.actionsHolder);
        moreOptionsButton = (Button) findViewById(R.id.moreOptions);
        moreOptionsButton.setOnClickListener(this);
        addToCartButton = (FrameLayout) findViewById(R.id.addToCart);
        addToCartButton.setOnClickListener(this);
        confirmActionName = (TextView) findViewById(R.id.confirmActionName);

        if(getIntent().getStringExtra("meatItemName") !=null){
            setTitleText(getIntent().getStringExtra("meatItemName"));
        }


        // Parses the intent JSON off the main thread. The fields it sets are read in
        // onPostExecute, back on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // Getting Meat Item Details
                actionType = getIntent().getStringExtra("type");
                // A missing type means Add.
                if (actionType == null) {
                    actionType = "Add";
                }


                // The type is matched case-insensitively. Any other value leaves warehouseMeatItem
                // null, which disables the add button below.
                if (actionType.equalsIgnoreCase("Add")) {   // Adding new item to cart

                    // Getting MeatItme from Details Object passed into this activity from previous activity
                    String warehouseMeatItemJSON = getIntent().getStringExtra("warehouseMeatItemDetails");
                    Gson jsonConverter = new Gson();
                    warehouseMeatItem = jsonConverter.fromJson(warehouseMeatItemJSON, WarehouseMeatItem.class);

                    getAnalyticsTracker().sendScreen("MeatItem");

                } else if (actionType.equalsIgnoreCase("Update")) { // Updating existing cart item

                    // Getting cart item reference
                    String cartItemJSON = getIntent().getStringExtra("cartItemDetails");
                    Gson jsonConverter = new Gson();
                    cartItem = jsonConverter.fromJson(cartItemJSON, CartItem.class);

                    if (cartItem != null) {

                        // Lets the add button's date check pass right away for an edit, before any
                        // date is picked.
                        selectedDeliveryDate = DateUtils.formatUtcTimestamp(cartItem.getDeliveryByDate());

                        // A null cart item leaves the item null, so the error toast path runs.
                        warehouseMeatItem = cartItem.getWarehouseMeatItemDetails();

                    }

                    getAnalyticsTracker().sendScreen("Edit MeatItem");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Enables the button, sets its label by mode, and begins loading details.
                if (warehouseMeatItem != null) {

                    addToCartButton.setEnabled(true);

                    if (actionType.equalsIgnoreCase("Add")) {
                        confirmActionName.setText("ADD TO CART");
                    } else if (actionType.equalsIgnoreCase("Update")) {
                        confirmActionName.setText("UPDATE ITEM");
                    }

                    loadMeatItemDetails();

                } else {

                    addToCartButton.setEnabled(false);

                    showToast("Something went wrong");
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        scrollView = (vScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(new vScrollView.ScrollViewListener() {

            // Latches once the view reaches the bottom or the content fits. After that,
            // add-to-cart stays shown.
            boolean hasScrolled = false;
            @Override
            public void onScrollChanged(vScrollView scrollView, boolean atBottom, int x, int y, int oldx, int oldy) {

                if(hasScrolled==false && atBottom == false && scrollView.isContentTallerThanView()){
                    setAddToCartVisible(false);
                }
                else{
                    hasScrolled = true;
                    setAddToCartVisible(true);
                }

            }
        });



    }   // onCreate() Completed.


    /**
     * Builds the order from the item id, slot, display text, quantity, enabled selections and
     * stored delivery location. AddToCartCallback handles the reply, and its retry calls this
     * again with the same slot and text.
     */
    public void addItemToCart(String slotID, String displayText){

        OrderRequest orderRequest = new OrderRequest(warehouseMeatItem.getID(), slotID, displayText, quantityMultiplier, getSelectedAttributes(),preferences.getDeliverLocation(),null);

        showLoading("Adding item to your basket, please wait...");
        getApiService().getCartApi().addToCart(orderRequest, new AddToCartCallback(this, displayText, slotID));
    }


    /**
     * Rebuilds the attribute rows for a date. An overlay blocks date changes while each
     * attribute's options are resolved for that date off the main thread. Afterwards one row per
     * attribute is added in the product's order, and each row's callback passes the new and
     * previous options' lock lists to updateAttributeAvailability before repricing.
     */
    public void loadAttributes(String date){

        // This also drops the date and quantity pickers from the list, so afterwards it holds only
        // attribute rows, indexed like the product's attributes.
        attributeViews.clear();
        attributesHolder.removeAllViews();

        disableDateSelectionView.setVisibility(View.VISIBLE);
        attributesLoadingIndicator.setVisibility(View.VISIBLE);
        optionsHolder.setVisibility(View.GONE);
        actionsHolder.setVisibility(View.GONE);

        new AsyncTask<Void, Void, Void>(){

            // Filled on the background thread and read in onPostExecute.
            List<ProductAttribute> loadedAttributes = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                List<ProductAttribute> attributes = warehouseMeatItem.getMeatItemDetais().getAttributes();

                for(int i=0;i<attributes.size();i++){
                    ProductAttribute attribute = attributes.get(i);

                    // A copy with an empty option list, so the product's own attribute is not
                    // modified.
                    ProductAttribute attribute_filtered = new ProductAttribute(attribute.getID(), attribute.getName(), attribute.isItemLevelAttribute(), new ArrayList<AttributeOption>(), attribute.getOptionsDisplayType());
                    List<AttributeOption> options = attribute.getAvailableOptions();

                    for(int j=0;j<options.size();j++){

                        AttributeOption option = options.get(j);
                        // The copy holds each option's per-date result rather than the product's
                        // original object.
                        option = option.getOptionDetailsForDate(date);

                        attribute_filtered.addOption(option);
                    }

                    loadedAttributes.add(attribute_filtered);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                disableDateSelectionView.setVisibility(View.GONE);
                attributesLoadingIndicator.setVisibility(View.GONE);
                optionsHolder.setVisibility(View.VISIBLE);
                actionsHolder.setVisibility(View.VISIBLE);


                for(int i=0;i<loadedAttributes.size();i++){
                    final ProductAttribute attribute = loadedAttributes.get(i);

                    // Preselects the cart item's saved option for this attribute, or index 0
                    // otherwise. createAttributeView falls back to the first available option if
                    // that one is unavailable.
                    attributesHolder.addView(createAttributeView(attribute.getID(), attribute.getOptionsDisplayType(), attribute.getName(), attribute.isItemLevelAttribute(), quantityUnit, attribute.getAvailableOptions(), "+ ", getSavedOptionIndex(attribute), new IntPairCallback() {
                        @Override
                        public void onResult(int prevSelection, int currSelection) {

                            // -1 marks the row's first accepted selection, so there is nothing to
                            // re-enable and empty previous lists are passed.
                            if (prevSelection != -1) {
                                updateAttributeAvailability(attribute.getAvailableOptions().get(currSelection).getDisabledAttributes(), attribute.getAvailableOptions().get(currSelection).getDisabledAttributeOptions(), attribute.getAvailableOptions().get(prevSelection).getDisabledAttributes(), attribute.getAvailableOptions().get(prevSelection).getDisabledAttributeOptions());
                                updatePriceDisplay();
                            } else {
                                updateAttributeAvailability(attribute.getAvailableOptions().get(currSelection).getDisabledAttributes(), attribute.getAvailableOptions().get(currSelection).getDisabledAttributeOptions(), new ArrayList<String>(), new ArrayList<String>());
                                updatePriceDisplay();
                            }

                        }
                    }));
                }



            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Fills the screen from the item: header card, image, link rows, quantity choices filtered by
     * minimum weight and stock, and the date picker with any previous date preselected. It resets
     * price and quantity, so calling it again, as a reload does, restarts the choice. Choosing a
     * date then leads to loadAttributes.
     */
    public void bindMeatItemDetails(){

        Product meatItem = warehouseMeatItem.getMeatItemDetais();

        // Hidden until a date is chosen, unless a previous date is preselected below.
        selectionHolder.setVisibility(View.GONE);
        actionsHolder.setVisibility(View.GONE);

        // Setting upper card details
        sellingPrice = meatItem.getSellingPrice();
        priceDifferenceSum = 0;
        finalPrice = sellingPrice + priceDifferenceSum;

        // Holds until the quantity picker's selection sets it.
        quantityMultiplier = 1;

        final double minimumWeightAllowed = meatItem.getMinimumWeightToAddToCart();


        setTitleText(meatItem.getNameWithCategoryAndSize()+" ");


        if(meatItem.getPreparationHours() > 0) {
            // Hours are converted to minutes before formatting: 1.5 hours gives 90.
            preparationTimeText.setText(DateUtils.formatDuration((int)(meatItem.getPreparationHours()*60), "hr", "min"));
            findViewById(R.id.preparationTimeView).setVisibility(View.VISIBLE);
        }


        if(warehouseMeatItem.getHighlightText()!=null && warehouseMeatItem.getHighlightText().trim().length()>0) {
            highlightText.setVisibility(View.VISIBLE);
            highlightText.setText(warehouseMeatItem.getHighlightText());
        }
        else{
            highlightText.setVisibility(View.GONE);
        }


        preOrderStatus.setVisibility(meatItem.isPreOrderable()?View.VISIBLE:View.GONE);
        addOnStatus.setVisibility(meatItem.isAddOn()?View.VISIBLE:View.GONE);


        // Picasso shows the default drawable while loading and on error. The context tag groups
        // this request with others from the same context.
        RequestCreator creator = Picasso.get().load(meatItem.getImageURL());
        creator.placeholder(R.drawable.image_default_belrinia);
        creator.error(R.drawable.image_default_belrinia);
        creator.tag(context);
        creator.into(itemImage);


        // Each link row appears only when its content string is non-blank.
        detailsView.setVisibility(meatItem.getDetails()!= null && meatItem.getDetails().trim().length()>0? View.VISIBLE:View.GONE);
        nutritionsView.setVisibility(meatItem.getNutritionsImage()!= null && meatItem.getNutritionsImage().trim().length()>0? View.VISIBLE:View.GONE);
        recipesView.setVisibility(meatItem.getRecipes()!= null && meatItem.getRecipes().trim().length()>0? View.VISIBLE:View.GONE);


        final double availableWeight; // if minimumWeight = 0.50kgs availableWeight = 2kgs then weightOptions will be [0.50, 1, 1.5, 2]

        List<Double> quantityArray = new ArrayList<>();
        // Quantity type n, w or s picks the stored choice list, label and unit. Any other type
        // leaves the list empty, so no quantity can be chosen.
        if (meatItem.getQuantityType().equalsIgnoreCase("n")) {

            quantityArray = preferences.getMeatItemPieces();

            quantityLabel = "No. of pieces";
            quantityUnit = "piece";
        } else if (meatItem.getQuantityType().equalsIgnoreCase("w")) {

            quantityArray = preferences.getMeatItemWeights();

            quantityLabel = "Weight";
            quantityUnit = "kg";
        } else if (meatItem.getQuantityType().equalsIgnoreCase("s")) {

            quantityArray = preferences.getMeatItemSets();

            quantityLabel = "No. of sets";
            quantityUnit = "set";
        }


        List<Double> finalQuntityArray = new ArrayList<>();
        List<AttributeOption> weightOptions = new ArrayList<>();

        // Stock caps the choices only when adding and the stock type is l or d. -1 means no cap.
        if(actionType.equalsIgnoreCase("Add") && stockAvailability!=null && (stockAvailability.getType().equalsIgnoreCase("l") || stockAvailability.getType().equalsIgnoreCase("d")))
            availableWeight = stockAvailability.getQuantity();
        else
            availableWeight = -1;


        for (int i = 0; i < quantityArray.size(); i++) {

            // Checking / Adding if current item weight is greater or equal to minimum allowed weight
            if (quantityArray.get(i) >= minimumWeightAllowed && ( availableWeight==-1 || quantityArray.get(i) <= availableWeight)) {
                // finalQuntityArray and weightOptions stay index-aligned, which the quantity
                // callback relies on.
                finalQuntityArray.add(quantityArray.get(i));
                // A value of exactly 1 gets the singular unit, and any other value gets an added
                // "s".
                weightOptions.add(new AttributeOption("", "", (AppUtils.formatDouble(quantityArray.get(i)) + " "+quantityUnit+(quantityArray.get(i)==1?"":"s"))));
            }
        }


        // The cart item's delivery date comes first. The stored prefill date is the fallback.
        String prevSelectedDate = "";
        if (cartItem != null) {
            prevSelectedDate = DateUtils.formatDate(DateUtils.formatUtcTimestamp(cartItem.getDeliveryByDate()));
        }



        // Getting pre-filled date if no previous date exist
        if(prevSelectedDate == null || prevSelectedDate.length()==0) {
            prevSelectedDate = DateUtils.formatDate(preferences.getMeatItemPrefillDate());
        }

        final List<AttributeOption> dateOptions = new ArrayList<>();
        // Index 0 is a placeholder whose date is "select". Real dates start at index 1, which both
        // the default selection and the date dialog account for.
        dateOptions.add(new AttributeOption("select", "Select", "", 0, true));





        // A cut-off day may be appended to this returned list below, before it is passed on.
        List<DaySummary> noDeliveryDates = preferences.getNoDeliveryDates();

        // Pre-orderable items: after the pre-order cut-off time, next day delivery is unavailable
        try {
            // Any error in this block is swallowed, so a malformed cut-off leaves tomorrow open.
            if (meatItem.isPreOrderable() && meatItem.getPreOrderCutoffTime() != null && meatItem.getPreOrderCutoffTime().trim().length() > 0) {

                String currentTime = DateUtils.formatTime(preferences.getServerTime());

                if (DateUtils.compareDateStrings(currentTime, meatItem.getPreOrderCutoffTime()) > 0) { // crossed cut off time
                    // The blocked day is tomorrow by server time, carrying the reason text and
                    // zero counts.
                    noDeliveryDates.add(new DaySummary(DateUtils.formatDate(DateUtils.addDays(preferences.getServerTime(), 1)), "Unavailable because you can only order the item by " + DateUtils.toTime12h(meatItem.getPreOrderCutoffTime()) + " for next day delivery", 0, 0));
                }
            }
        }catch (Exception e){}


        // Stock limits the dates only in Add mode; in Update mode null is passed.
        List<DateAvailability> availableDates = warehouseMeatItem.getFullAvailabilitiesList(preferences.getServerTime(), preferences.getDaysToEnableSlots(), noDeliveryDates, actionType.equalsIgnoreCase("Add") ? stockAvailability : null, today, preferences.getDeliveringHoursEndTime());



        // 0 selects the placeholder. A match sets i + 1 because of that leading entry, so matching
        // the third available date gives 3.
        int defaultSelection = 0;

        for(int i=0;i<availableDates.size();i++){
            dateOptions.add(new AttributeOption(availableDates.get(i), today));

            // Only the first matching date is taken.
            if(prevSelectedDate!=null && prevSelectedDate.length()>0 && defaultSelection==0 && DateUtils.compareDateStrings(availableDates.get(i).getDate(), prevSelectedDate)==0){
                defaultSelection = i+1;
            }
        }

        // A preselected date opens the options section straight away.
        if(defaultSelection !=0){
            setSlotSelectionVisible(true);
        }
        // A reload binds the screen again, so the pickers of the earlier binding go first.
        dateHolder.removeAllViews();
        // "dsd" makes the row's selector open the date dialog.
        dateHolder.addView(createAttributeView(null, "dsd", "Delivery date", false, quantityUnit, dateOptions, "", defaultSelection, new IntPairCallback() {
            @Override
            public void onResult(int prevSelection, int currSelection) {

                selectedDeliveryDate = dateOptions.get(currSelection).getDate();

                // The placeholder or an empty date hides the options and leaves the price
                // unchanged.
                if(selectedDeliveryDate == null || selectedDeliveryDate.length()==0 || selectedDeliveryDate.equalsIgnoreCase("select")){
                    setSlotSelectionVisible(false);
                }
                else {
                    setSlotSelectionVisible(true);


                    loadAttributes(selectedDeliveryDate);


                    // The chosen date option's price difference becomes the new per-unit base
                    // before repricing.
                    sellingPrice = dateOptions.get(currSelection).getPriceDifference();
                    updatePriceDisplay();
                }
            }
        }));


        // Compares the stored weight with exact double equality. The last match wins, and no match
        // keeps index 0.
        int defaultWeightSelection = 0;

        if (cartItem != null) {
            for(int i=0;i<finalQuntityArray.size();i++){
                if (cartItem.getWeight() == finalQuntityArray.get(i)){
                    defaultWeightSelection = i;
                }
            }
        }
        weightHolder.removeAllViews();
        // "dd" is the plain drop-down type. Each selection takes quantityMultiplier from the
        // aligned list and reprices.
        weightHolder.addView(createAttributeView(null, "dd", quantityLabel, false, "", weightOptions, "", defaultWeightSelection, new IntPairCallback() {
            @Override
            public void onResult(int prevSelection, int currSelection) {
                quantityMultiplier = finalQuntityArray.get(currSelection);

                updatePriceDisplay();
            }
        }));



        showContent();
    }

    /**
     * Shows a date's slots as an indexed list with a support-call entry at the end. Picking a slot
     * builds the display text and calls addItemToCart or updateCartItem by mode. A null or empty
     * slot list shows an alert instead.
     */
    public void showDeliverySlots(final String date, final List<TimeSlot> slots){


        if(slots ==null || slots.size() ==0){
            showInfo("Alert!", Html.fromHtml("There are no delivery slots available on <b>"+DateUtils.reformatDate(date, "MMM dd, yyyy")+"</b>. Please select another date."));
        }
        else{

            // When editing on the cart item's own date, the old end time marks the slot to
            // preselect.
            String prevSelectedEndTime = null;
            if (cartItem != null){
                if(DateUtils.compareDateStrings(date, DateUtils.formatDate(DateUtils.formatUtcTimestamp(cartItem.getDeliveryByDate())))==0){
                    prevSelectedEndTime = DateUtils.toTime24h(DateUtils.formatUtcTimestamp(cartItem.getDeliveryByDate()));
                }
            }



            List<String> allSlots = new ArrayList<>();

            // -1 means no preselected slot.
            int selectedSlot = -1;
            for(int j=0;j<slots.size();j++){

                // Super buyers also see each slot's order count against its maximum, for example
                // "(5/20)".
                if(userProfile.isSuperBuyer()){
                    allSlots.add(slots.get(j).getDisplayText()+" ("+slots.get(j).getOrdersCount()+"/"+slots.get(j).getMaximumAllowedOrdersCount()+")");
                }
                else {
                    allSlots.add(slots.get(j).getDisplayText());
                }

                if(prevSelectedEndTime!=null && selectedSlot == -1 && DateUtils.compareDateStrings(slots.get(j).getEndTime(), prevSelectedEndTime) == 0){
                    selectedSlot = j;
                }
            }

            // Added after every slot, so its index equals slots.size().
            allSlots.add("Need help ordering?\nCall " + preferences.getSupportContactNumber());

            showIndexedList("Select slot on "+DateUtils.reformatDate(date, "MMM dd, yyyy"), allSlots, selectedSlot, new CodeCallback() {
                @Override
                public void onCode(int index) {

                    // The entry one past the slots opens the dialer with the support number.
                    if (index == slots.size() ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + preferences.getSupportContactNumber()));
                        startActivity(intent);
                    }
                    else{
                        // The date is joined with the slot's 12-hour end time. The result
                        // callbacks later turn this text into the next prefill date.
                        String displayText = DateUtils.reformatDate(date, "dd/MM/yyyy")+", "+DateUtils.toTime12h(slots.get(index).getEndTime());
                        String slotID = slots.get(index).getID();

                        if (actionType.equalsIgnoreCase("Add")){
                            addItemToCart(slotID, displayText);
                        }
                        else if (actionType.equalsIgnoreCase("Update")) {
                            updateCartItem(slotID, displayText);
                        }
                    }
                }
            });

        }
    }


    /**
     * Builds one picker row: a spinner whose labels add the price difference per unit, text fields
     * holding the id and the item-level flag, and a selector that opens a drop-down, an icon grid
     * or the date dialog depending on the display type. Picks of unavailable options are ignored.
     * Available picks pass the previous and new positions to the callback. The row joins
     * attributeViews before it is returned.
     */
    public View createAttributeView(final String id, final String optionsDisplayType, final String attributeName, final boolean itemLevelAttribute, String quantityUnit, final List<AttributeOption> attributeOptions, String pricePrefix, int defaultSelection, final IntPairCallback callback){

        List<String> options = new ArrayList<>();
        for(int i=0;i<attributeOptions.size();i++) {
            String optionDisplayText = attributeOptions.get(i).getName();
            // Only positive differences are shown, built from the prefix, appName, the amount, "/"
            // and the unit.
            if (attributeOptions.get(i).getPriceDifference() > 0) {
                optionDisplayText = attributeOptions.get(i).getName() + " (" + pricePrefix + appName + AppUtils.formatDouble(attributeOptions.get(i).getPriceDifference()) + "/" + quantityUnit + ")";
            }

            options.add(optionDisplayText);
        }



        final View view = layoutInflater.inflate(R.layout.view_attribute_item, null);
        final TextView idText = (TextView) view.findViewById(R.id.id);
        TextView itemLevelAttributeText = (TextView) view.findViewById(R.id.item_level_attribute);
        final TextView nameText = (TextView) view.findViewById(R.id.name);
        final View optionsView = view.findViewById(R.id.optionsView);
        final vSpinner optionsText = (vSpinner) view.findViewById(R.id.options);
        final View notApplicableView = view.findViewById(R.id.not_applicable);
        final View disabledIndicator = view.findViewById(R.id.disabledIndicator);

        // Stored as text in the row so getSelectedAttributes and getItemLevelOptionIds can read
        // them back from the view.
        idText.setText(id);
        nameText.setText(attributeName);
        itemLevelAttributeText.setText(itemLevelAttribute ? "Yes": "No");

        final AttributeOptionAdapter adapter = new AttributeOptionAdapter(context, attributeOptions, quantityUnit, new AttributeOptionAdapter.OptionClickListener() {

            @Override
            public void onOptionClick(int position) {
                // Tapping an option that has a reason text shows that reason in a message.
                if(attributeOptions.get(position).getAvailabilityReason()!=null && attributeOptions.get(position).getAvailabilityReason().trim().length()>0) {
                    showInfo("Message", attributeOptions.get(position).getAvailabilityReason());
                }
            }
        });
        adapter.setPricePrefix(pricePrefix);
        optionsText.setAdapter(adapter);


        // With no available option the row is marked not applicable, which leaves it out of price
        // and requests.
        if(adapter.hasAvailableOption()) {
            nameText.setTextColor(context.getResources().getColor(R.color.black));
            optionsView.setVisibility(View.VISIBLE);
            notApplicableView.setVisibility(View.GONE);
            disabledIndicator.setVisibility(View.GONE);

            // An unavailable default falls back to the first available option.
            if(adapter.getItem(defaultSelection).isAvailable()){
                optionsText.setSelection(defaultSelection);
            }
            else{
                optionsText.setSelection(adapter.getFirstAvailableIndex());
            }
        }
        else{
            nameText.setTextColor(context.getResources().getColor(R.color.disabled_color));
            optionsView.setVisibility(View.GONE);
            notApplicableView.setVisibility(View.VISIBLE);
            disabledIndicator.setVisibility(View.VISIBLE);
        }


        optionsText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Starts at -1 so the first accepted pick reports no previous option. It moves only on
            // available picks, so the previous position is the last available one.
            int prevPosition = -1;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(adapter.getItem(position).isAvailable()) {
                    callback.onResult(prevPosition, position);
                    prevPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        optionsText.setSpinnerEventsListener(new vSpinner.SpinnerEventsListener() {
            @Override
            public void onDropdownOpened() {
                view.findViewById(R.id.opened_indicator).setVisibility(View.VISIBLE);
            }

            @Override
            public void onDropdownClosed() {
                view.findViewById(R.id.opened_indicator).setVisibility(View.GONE);
            }
        });

        // Without a selector view the row responds only through the spinner itself.
        if(view.findViewById(R.id.attributeSelector)!=null) {
            view.findViewById(R.id.attributeSelector).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "dd" and "rb" both open the spinner's own drop-down.
                    if(optionsDisplayType.equalsIgnoreCase("dd")){
                        optionsText.performClick();
                    }
                    else if(optionsDisplayType.equalsIgnoreCase("rb")){
                        optionsText.performClick();
                    }
                    else if(optionsDisplayType.equalsIgnoreCase("ig")){

                        // More than four icon options open the separate grid activity. Four or
                        // fewer open an inline grid dialog.
                        if(attributeOptions.size()>4) {
                            AttributeOptionAdapter optionsAdapter = (AttributeOptionAdapter) optionsText.getAdapter();
                            showAttributeOptionsPicker(attributeName, optionsAdapter.getOptions(), new IntPairCallback() {
                                @Override
                                public void onResult(int _prevPosition, int position) {
                                    // The returned position selects the same index in the spinner,
                                    // whose listener then runs the row callback.
                                    optionsText.setSelection(position);
                                }
                            });
                        }
                        else {
                            View dialogView = layoutInflater.inflate(R.layout.dialog_icongrid_attribute_options, null);
                            ((TextView) dialogView.findViewById(R.id.name)).setText("Select " + attributeName);
                            vGridView iconGrid = (vGridView) dialogView.findViewById(R.id.optionsHolder);
                            iconGrid.setExpanded(true);
                            AttributeOptionGridAdapter iconGridAdapter = new AttributeOptionGridAdapter(context, R.layout.view_attribute_option_icongrid, attributeOptions, new AttributeOptionGridAdapter.OptionSelectListener() {
                                @Override
                                public void onOptionSelected(int position, AttributeOption attributeOption) {

                                    // The grid position maps straight to the spinner position.
                                    optionsText.setSelection(position);
                                    dismissOverlay();

                                }
                            });
                            iconGrid.setAdapter(iconGridAdapter);
                            showCustomView(dialogView, true);
                        }


                    } else if(optionsDisplayType.equalsIgnoreCase("dsd")){

                        // The shared dialog view gets a single-column layout and a new adapter on
                        // each open.
                        vRecyclerView datesHolder = (vRecyclerView) datesDialogView.findViewById(R.id.datesHolder);
                        datesHolder.setHasFixedSize(true);
                        datesHolder.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
                        datesHolder.setItemAnimator(new DefaultItemAnimator());

                        List<AttributeOption> selectableOptions = new ArrayList<>();
                        // Starts at 1 to skip the "select" placeholder, so dialog position p maps
                        // to spinner position p + 1.
                        for(int i=1;i<attributeOptions.size();i++){
                            selectableOptions.add(attributeOptions.get(i));
                        }

                        datesHolder.setAdapter(new DateSelectionAdapter(context, selectableOptions, new DateSelectionAdapter.DateSelectionListener() {
                            @Override
                            public void onDateSelected(int position) {
                                optionsText.setSelection(position+1);
                                dismissOverlay();
                            }
                        }));

                        showCustomDialog(datesDialogView);
                    }
                }
            });
        }

        // Registered before the caller adds the row to its holder.
        attributeViews.add(view);
        return view;
    }


    /**
     * Fetches the item's attributes and any previous selection. It then binds the screen whether
     * or not the call succeeds; on failure the attributes from the intent are kept.
     */
    public void loadMeatItemDetails(){

        showProgressMessage("Loading "+warehouseMeatItem.getMeatItemDetais().getName()+" details, wait..");

        getApiService().getItemsApi().getMeatItemPreviousSelection(warehouseMeatItem.getMeatItemID(), new ItemsApi.PreviousSelectionCallback() {
            @Override
            public void onResult(boolean status, int httpStatusCode, String message, List<ProductAttribute> attributes, CartItem previousItem) {

                if (status) {

                    warehouseMeatItem.getMeatItemDetais().setAttributes(attributes);

                    // When adding, the previous entry becomes cartItem so its date, weight and
                    // options preselect the pickers. When updating, the intent's entry, whose id
                    // and hash the update request needs, is kept.
                    if (actionType.equalsIgnoreCase("Add")) {
                        cartItem = previousItem;
                    }
                }

                bindMeatItemDetails();

            }
        });

    }


    /**
     * Collects an attribute id and option id pair for each enabled row in attributeViews, in list
     * order. The id is read from the row's id text and the option from the spinner's current
     * selection.
     */
    public List<ItemAttribute> getSelectedAttributes(){

        List<ItemAttribute> selectedAttributes = new ArrayList<>();

        for (int i = 0; i < attributeViews.size(); i++) {
            View attributeView = attributeViews.get(i);

            // If option is disabled, we will not include them in the order
            if(attributeView.findViewById(R.id.disabledIndicator).getVisibility()!=View.GONE){
                continue;
            }

            TextView idText = (TextView) attributeView.findViewById(R.id.id);

            vSpinner optionsText = (vSpinner) attributeView.findViewById(R.id.options);
            AttributeOption option = (AttributeOption) optionsText.getSelectedItem();

            selectedAttributes.add(new ItemAttribute(idText.getText().toString(), option.getID()));
        }

        return selectedAttributes;
    }


    /**
     * Returns the selected option ids of enabled rows whose item-level text is "Yes".
     * loadSlotsForDate sends these ids to the stock check.
     */
    public List<String> getItemLevelOptionIds(){

        List<String> thisLevelOptions = new ArrayList<>();

        for (int i = 0; i < attributeViews.size(); i++) {
            View attributeView = attributeViews.get(i);


            // If option is disabled, we will not include them in the order
            if(attributeView.findViewById(R.id.disabledIndicator).getVisibility()!=View.GONE){
                continue;
            }

            TextView itemLevelText = (TextView) attributeView.findViewById(R.id.item_level_attribute);
            if(itemLevelText.getText().toString().equalsIgnoreCase("Yes")) {
                vSpinner optionsText = (vSpinner) attributeView.findViewById(R.id.options);
                AttributeOption option = (AttributeOption) optionsText.getSelectedItem();

                thisLevelOptions.add(option.getID());
            }
        }

        return thisLevelOptions;
    }


    /**
     * Matches the cart item's saved option id against each option's value or id to find its index.
     * It returns 0 when there is no cart item, no saved entry or no match. If the attribute is
     * saved more than once, the last matching entry wins.
     */
    public int getSavedOptionIndex(ProductAttribute attribute){

        int savedOptionIndex = 0;

        if(cartItem!=null && cartItem.getSelectedAttributes()!=null && cartItem.getSelectedAttributes().size()>0){
            for(int i=0;i<cartItem.getSelectedAttributes().size();i++){
                if(attribute.getID().equals(cartItem.getSelectedAttributes().get(i).getAttributeID())){

                    String attributeOption_id = cartItem.getSelectedAttributes().get(i).getOptinID();

                    for(int j=0;j<attribute.getAvailableOptions().size();j++){
                        if(attributeOption_id.equals(attribute.getAvailableOptions().get(j).getValue()) || attributeOption_id.equals(attribute.getAvailableOptions().get(j).getID())){
                            savedOptionIndex = j;
                            break;
                        }
                    }
                }
            }
        }

        return savedOptionIndex;
    }



}
