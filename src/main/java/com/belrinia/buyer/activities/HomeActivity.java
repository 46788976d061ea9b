package com.belrinia.buyer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.CategoryAdapter;
import com.belrinia.buyer.adapters.MessageAdapter;
import com.belrinia.buyer.adapters.OrderFeedbackAdapter;
import com.belrinia.buyer.api.FeedbacksApi;
import com.belrinia.buyer.api.ItemsApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.callbacks.BannerListCallback;
import com.belrinia.buyer.dialogs.LaunchMessageDialog;
import com.belrinia.buyer.fragments.SidebarFragment;
import com.belrinia.buyer.helpers.InstallSourcePrompt;
import com.belrinia.buyer.helpers.RateOnPlayStorePrompt;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.Category;
import com.belrinia.buyer.model.Order;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: the catalogue's categories, the home banners, the orders waiting for feedback and the
 * basket entry, with the sidebar in the left drawer. A category opens MeatItemsActivity. The
 * "HOME_RECEIVER" broadcast refreshes the basket count, the pending feedbacks or both.
 */
public class HomeActivity extends DrawerActivity implements View.OnClickListener {

    SidebarFragment drawerFragment;

    vRecyclerView messagesList, feedbacksList, categoriesList;
    MessageAdapter messageAdapter;
    OrderFeedbackAdapter feedbackAdapter;
    CategoryAdapter categoryAdapter;

    TextView cartView;

    @Override
    public void onBroadcastReceived(String broadcastType, Intent intent) {
        super.onBroadcastReceived(broadcastType, intent);

        // A broadcast without "type" throws here and is ignored.
        String type = intent.getStringExtra("type");
        if (type.equalsIgnoreCase("CHECK_CART_STATUS")) {
            displayCartStatus();
        }
        else if (type.equalsIgnoreCase("DISPLAY_PENDING_FEEDBACKS")) {
            loadPendingFeedbacks();
        }
        else if (type.equalsIgnoreCase("DISPLAY_USER_SESSION_INFO")) {
            displayCartStatus();
            loadPendingFeedbacks();
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();

        loadCategories();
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
        setContentView(R.layout.activity_home);

        getAnalyticsTracker().sendScreen("Home");
        initViews();

        drawerFragment = new SidebarFragment();
        drawerFragment.setSidebarListener(new SidebarFragment.SidebarListener() {
            @Override
            public void onSidebarItemSelected(int position) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            @Override
            public void onDeliveryLocationSelected(PostalAddress deliverLocation, AvailabilityResponse availabilityResponse) {
                // The new location is stored and home is launched again for it. A basket left here was
                // confirmed with YES in the sidebar, whose warning says that the change clears it.
                if (preferences.getCartCount() > 0) {
                    getApiService().getCartApi().clearCart(new StatusCallback() {
                        @Override
                        public void onStatus(boolean isSuccess, int statusCode, String message) {
                        }
                    });
                    preferences.setCartCount(0);
                }
                showLoading("Changing delivery location...");
                loadDataWithCallback(new AddressRecord(deliverLocation), availabilityResponse);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, drawerFragment).commit();

        registerStatusReceiver("HOME_RECEIVER");

        cartView = (TextView) findViewById(R.id.viewCart);
        cartView.setOnClickListener(this);

        messagesList = (vRecyclerView) findViewById(R.id.messagesHolder);
        messagesList.setupHorizontalListOrientation();
        messageAdapter = new MessageAdapter(context, R.layout.view_message_home, new ArrayList<Banner>(), new MessageAdapter.MessageClickListener() {
            @Override
            public void onMessageClick(int position) {
                handleAppUrl(messageAdapter.getMessage(position));
            }
        });
        messagesList.setAdapter(messageAdapter);

        feedbacksList = (vRecyclerView) findViewById(R.id.feedbacksHolder);
        feedbacksList.setupHorizontalListOrientation();
        feedbackAdapter = new OrderFeedbackAdapter(context, new ArrayList<Order>(), new OrderFeedbackAdapter.FeedbackClickListener() {
            @Override
            public void onFeedbackClick(int position) {
                Intent intent = new Intent(context, OrderFeedbackActivity.class);
                intent.putExtra("ORDER_DETAILS", new Gson().toJson(feedbackAdapter.getFeedback(position)));
                startActivityForResult(intent, 30);
            }
        });
        feedbacksList.setAdapter(feedbackAdapter);

        categoriesList = (vRecyclerView) findViewById(R.id.categoriesHolder);
        categoriesList.setupVerticalGridOrientation(2);
        categoriesList.setNestedScrollingEnabled(false);
        categoryAdapter = new CategoryAdapter(context, new ArrayList<Category>(), new CategoryAdapter.CategoryListener() {
            @Override
            public void onCategorySelected(int position) {
                openCategory(categoryAdapter.getCategory(position));
            }
            @Override
            public void onCategoryDisabledClicked(int position) {
                Category category = categoryAdapter.getCategory(position);
                showInfo(category.getDisabledTitle() != null ? category.getDisabledTitle() : category.getName(), category.getDisabledMessage() != null ? category.getDisabledMessage() : "");
            }
        });
        categoriesList.setAdapter(categoryAdapter);

        displayCartStatus();
        loadMessages();
        loadPendingFeedbacks();
        loadCategories();

        // A signed-in buyer is asked how they heard of the app, then asked to rate it.
        new InstallSourcePrompt(this).showPrompt(new StatusCallback() {
            @Override
            public void onStatus(boolean status, int statusCode, String message) {
                new RateOnPlayStorePrompt(HomeActivity.this).showRatePrompt(null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The basket may have changed on a screen opened from here.
        displayCartStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 30 is the feedback screen; a submitted feedback leaves the pending list.
        if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            loadPendingFeedbacks();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void openCategory(Category category) {
        if (category == null)
            return;

        // The category's colours theme the items screen and the screens opened from it.
        Intent intent = new Intent(context, MeatItemsActivity.class);
        intent.putExtra("categoryID", category.getID());
        intent.putExtra("categoryValue", category.getValue());
        intent.putExtra("categoryName", category.getName());
        intent.putExtra("COLOR_PRIMARY", category.getBackgroundColor());
        intent.putExtra("COLOR_PRIMARY_DARK", category.getStatusBarColor());
        startActivityForResult(intent, 107);
    }

    /**
     * The basket entry shows only when the basket has items.
     */
    public void displayCartStatus() {
        int cartCount = preferences.getCartCount();
        if (cartCount > 0) {
            cartView.setVisibility(View.VISIBLE);
            cartView.setText("VIEW BASKET (" + cartCount + (cartCount == 1 ? " item)" : " items)"));
        }
        else {
            cartView.setVisibility(View.GONE);
        }
    }

    public void loadCategories() {
        showProgressMessage("Loading categories...");

        getApiService().getItemsApi().getCategories(new ItemsApi.CategoriesCallback() {
            @Override
            public void onResult(boolean status, int statusCode, List<Category> categories) {
                if (status) {
                    if (categories.size() > 0) {
                        showContent();
                        categoryAdapter.replaceCategories(categories);
                    }
                    else
                        showErrorMessage("No categories to show");
                }
                else {
                    handleHttpError(statusCode);
                    showNetworkError(statusCode, "Unable to load categories, try again!");
                }
            }
        });
    }

    /**
     * Home banners fill the banner strip, which stays hidden without any. A launch message, if one
     * is due, is shown in its dialog.
     */
    public void loadMessages() {
        getBelriniaApp().loadMessagesOfType("home", new BannerListCallback() {
            @Override
            public void onResult(boolean status, int responseCode, String responseMessage, List<Banner> messages) {
                if (status && messages != null && messages.size() > 0) {
                    messagesList.setVisibility(View.VISIBLE);
                    messageAdapter.setMessages(messages);
                }
                else {
                    messagesList.setVisibility(View.GONE);
                }
            }
        });

        getBelriniaApp().loadMessagesOfType("launchmessage", new BannerListCallback() {
            @Override
            public void onResult(boolean status, int responseCode, String responseMessage, List<Banner> messages) {
                if (status && messages != null && messages.size() > 0) {
                    new LaunchMessageDialog(HomeActivity.this).show(messages.get(0));
                }
            }
        });
    }

    /**
     * Only a signed-in buyer has orders to rate. The strip stays hidden when there are none.
     */
    public void loadPendingFeedbacks() {
        if (!preferences.isSessionActive()) {
            feedbacksList.setVisibility(View.GONE);
            return;
        }

        getApiService().getFeedbacksApi().getPendingFeedbackOrders(new FeedbacksApi.PendingFeedbackListener() {
            @Override
            public void onResult(boolean status, int statusCode, String message, List<Order> orders) {
                if (status && orders != null && orders.size() > 0) {
                    feedbacksList.setVisibility(View.VISIBLE);
                    feedbackAdapter.setFeedbacks(orders);
                }
                else {
                    handleHttpError(statusCode);
                    feedbacksList.setVisibility(View.GONE);
                }
            }
        });
    }
}
