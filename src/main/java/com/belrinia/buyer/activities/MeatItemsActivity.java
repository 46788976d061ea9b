/*
 * Loads one category's items from ItemsApi by categoryValue into a MixedItemAdapter list, then
 * adds that category's banners ahead of them once items exist. Item taps and add-to-cart both open
 * the add screen for result 12. A successful add sends the cart-status broadcast and redraws the
 * basket bar, which always reads its count from preferences. Notify-when-available needs a
 * session, so a guest goes through sign-in and the request repeats only on success.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.MeatItemActionListener;
import com.belrinia.buyer.adapters.MessageAdapter;
import com.belrinia.buyer.adapters.MixedItemAdapter;
import com.belrinia.buyer.api.ItemsApi;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.callbacks.BuyerCallback;
import com.belrinia.buyer.callbacks.BannerListCallback;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.model.DetailsHolder;
import com.belrinia.buyer.model.WarehouseMeatItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of one category, from the "categoryID", "categoryValue" and "categoryName"
 * extras, with the category's banners on top. An item opens AddorEditCartItemActivity to add it
 * to the basket; an unavailable item can ask to be notified. The "MEAT_ITEMS_RECEIVER" broadcast
 * refreshes the basket entry.
 */
public class MeatItemsActivity extends BuyerBaseActivity implements View.OnClickListener {

    /**
     * Read once from the extras; categoryValue selects items and banners, while categoryID is only
     * passed on to the add screen.
     */
    String categoryID, categoryValue, categoryName;

    vRecyclerView itemsList;
    MixedItemAdapter adapter;
    TextView cartView;

    @Override
    public void onBroadcastReceived(String broadcastType, Intent intent) {
        super.onBroadcastReceived(broadcastType, intent);

        String type = intent.getStringExtra("type");
        // Both broadcast types only redraw the basket bar from stored data; the item list is not
        // reloaded.
        if (type.equalsIgnoreCase("CHECK_CART_STATUS") || type.equalsIgnoreCase("DISPLAY_USER_SESSION_INFO")) {
            displayCartStatus();
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();

        // A reload fetches the items again, and loadMessages runs again after them.
        loadMeatItems();
    }

    @Override
    public void onClick(View view) {
        if (view == cartView) {
            startActivity(new Intent(context, CartActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meat_items);

        initViews();

        categoryID = getIntent().getStringExtra("categoryID");
        categoryValue = getIntent().getStringExtra("categoryValue");
        categoryName = getIntent().getStringExtra("categoryName");

        if (categoryName != null)
            setTitleText(categoryName);
        getAnalyticsTracker().sendScreen("Meat Items");

        try {
            // Optional category colours; COLOR_PRIMARY_DARK falls back to COLOR_PRIMARY.
            if (getIntent().getStringExtra("COLOR_PRIMARY") != null)
                applyThemeColors(Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY_DARK") != null ? getIntent().getStringExtra("COLOR_PRIMARY_DARK") : getIntent().getStringExtra("COLOR_PRIMARY")), Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY")));
        } catch (Exception e) {}

        // Registered under MEAT_ITEMS_RECEIVER so broadcasts sent under that name reach
        // onBroadcastReceived.
        registerStatusReceiver("MEAT_ITEMS_RECEIVER");

        cartView = (TextView) findViewById(R.id.viewCart);
        cartView.setOnClickListener(this);

        itemsList = (vRecyclerView) findViewById(R.id.itemsHolder);
        itemsList.setupVerticalListOrientation();
        // The adapter starts empty; loadMeatItems fills it and loadMessages adds banners ahead of
        // the items.
        adapter = new MixedItemAdapter(context, new ArrayList<DetailsHolder>())
                .setItemListener(new MeatItemActionListener() {
                    @Override
                    public void onItemSelected(int index) {
                        openMeatItem(index);
                    }
                    @Override
                    public void onAddToCart(int index) {
                        // Add-to-cart adds nothing by itself; it opens the same add screen as a
                        // tap on the item.
                        openMeatItem(index);
                    }
                    @Override
                    public void onNotifyWhenAvailable(int index) {
                        notifyWhenAvailable(index);
                    }
                })
                .setMessageListener(new MessageAdapter.MessageClickListener() {
                    @Override
                    public void onMessageClick(int position) {
                        // position is the adapter's own index, which counts banner rows as well as
                        // item rows.
                        handleAppUrl(adapter.getItem(position).getMessageDetails());
                    }
                });
        itemsList.setAdapter(adapter);

        // The basket bar is drawn from stored data before the network load, so it shows even if
        // the items fail to load.
        displayCartStatus();
        loadMeatItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 12 from AddorEditCartItemActivity: the item is in the basket.
        if (requestCode == 12 && resultCode == 12) {
            // The broadcast informs receivers of the change, and this screen also redraws its own
            // bar at once rather than waiting for it.
            new BroadcastSender(context).checkCartStatus();
            displayCartStatus();

            // A missing data intent or message falls back to the default text.
            String displayMessage = data != null ? data.getStringExtra("displayMessage") : null;
            showSnackbarAction(displayMessage != null ? displayMessage : "Item added to your basket.", "VIEW BASKET", new ActionCallback() {
                @Override
                public void onAction() {
                    startActivity(new Intent(context, CartActivity.class));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * The basket entry shows only when the basket has items.
     */
    public void displayCartStatus() {
        int cartCount = preferences.getCartCount();
        // With a count of 1 the text is "VIEW BASKET (1 item)", with 3 it is "VIEW BASKET (3
        // items)"; 0 or a negative count hides the bar.
        if (cartCount > 0) {
            cartView.setVisibility(View.VISIBLE);
            cartView.setText("VIEW BASKET (" + cartCount + (cartCount == 1 ? " item)" : " items)"));
        }
        else {
            cartView.setVisibility(View.GONE);
        }
    }

    public void loadMeatItems() {
        showProgressMessage("Loading items...");

        getApiService().getItemsApi().getMeatItems(categoryValue, new ItemsApi.MeatItemsCallback() {
            @Override
            public void onResult(boolean status, int statusCode, List<WarehouseMeatItem> meatItems) {
                if (status) {
                    // An empty list is shown as an error message rather than as an empty content
                    // screen.
                    if (meatItems.size() > 0) {
                        showContent();
                        adapter.setWarehouseItems(meatItems);
                        // Banners are requested only after the items are in the adapter, so
                        // prepending puts them above the items.
                        loadMessages();
                    }
                    else
                        showErrorMessage("No items to show");
                }
                else {
                    // The status code goes to handleHttpError before the retryable network error
                    // is shown.
                    handleHttpError(statusCode);
                    showNetworkError(statusCode, "Unable to load items, try again!");
                }
            }
        });
    }

    /**
     * Banners for this category go above the items.
     */
    public void loadMessages() {
        // Banners are looked up by categoryValue, so without it none are loaded.
        if (categoryValue == null)
            return;

        getBelriniaApp().loadMessagesOfType(categoryValue, new BannerListCallback() {
            @Override
            public void onResult(boolean status, int responseCode, String responseMessage, List<Banner> messages) {
                if (status && messages != null && messages.size() > 0) {
                    adapter.prependMessages(messages);
                }
            }
        });
    }

    public void openMeatItem(int index) {
        DetailsHolder item = adapter.getItem(index);
        // Rows without item details, such as banners, are ignored.
        if (item == null || item.getWarehouseMeatItemDetails() == null)
            return;

        WarehouseMeatItem warehouseMeatItem = item.getWarehouseMeatItemDetails();

        Intent intent = new Intent(context, AddorEditCartItemActivity.class);
        intent.putExtra("type", "Add");
        intent.putExtra("warehouseMeatItemDetails", new Gson().toJson(warehouseMeatItem));
        intent.putExtra("meatItemName", warehouseMeatItem.getMeatItemDetais().getName());
        intent.putExtra("categoryID", categoryID);
        intent.putExtra("categoryValue", categoryValue);
        // The colours are forwarded as received, null included, so the add screen gets the same
        // optional theme.
        intent.putExtra("COLOR_PRIMARY", getIntent().getStringExtra("COLOR_PRIMARY"));
        intent.putExtra("COLOR_PRIMARY_DARK", getIntent().getStringExtra("COLOR_PRIMARY_DARK"));
        // Request code 12 pairs with result code 12 in onActivityResult.
        startActivityForResult(intent, 12);
    }

    /**
     * Registers the buyer for a message when the item is back. A guest signs in first.
     */
    public void notifyWhenAvailable(final int index) {
        DetailsHolder item = adapter.getItem(index);
        if (item == null || item.getWarehouseMeatItemDetails() == null)
            return;

        if (!preferences.isSessionActive()) {
            // Only a successful sign-in repeats the request for the same index; an unsuccessful
            // result does nothing.
            startRegisterWithMobile(new BuyerCallback() {
                @Override
                public void onResult(boolean isSuccessful, String message, BuyerDetails buyerDetails) {
                    if (isSuccessful)
                        notifyWhenAvailable(index);
                }
            });
            return;
        }

        showLoading("Please wait...");
        // Registration is keyed on the warehouse item's ID.
        getApiService().getGeneralApi().registerForMeatItemAvailabilityUpdates(item.getWarehouseMeatItemDetails().getID(), new StatusCallback() {
            @Override
            public void onStatus(boolean status, int code, String message) {
                dismissLoadingDialog();
                if (status) {
                    showSnackbarMessage("We will notify you when it is available.");
                }
                else if (code == 409) {
                    showSnackbarMessage("You will already be notified when it is available.");
                }
                else {
                    handleHttpError(code);
                    showSnackbarAction("Something went wrong, try again!", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            // Retry repeats the whole method, the session check included.
                            notifyWhenAvailable(index);
                        }
                    });
                }
            }
        });
    }
}
