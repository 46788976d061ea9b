package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.CartAdapter;
import com.belrinia.buyer.adapters.CouponAdapter;
import com.belrinia.buyer.api.CartApi;
import com.belrinia.buyer.api.CouponsApi;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.broadcast.CartGrouper;
import com.belrinia.buyer.model.CartDay;
import com.belrinia.buyer.model.Coupon;
import com.belrinia.buyer.model.DetailsHolder;
import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.PriceSummary;
import com.belrinia.buyer.model.Product;
import com.belrinia.buyer.model.WalletBalance;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket: items grouped by delivery day, the bill, coupons and the wallet choice. An item can
 * be edited or removed. Checkout asks the server whether the order can be placed, then opens
 * OrderBookingActivity. Started with "RELOAD_DATA" while open, the basket is loaded again.
 */
public class CartActivity extends BuyerBaseActivity implements View.OnClickListener {

    vRecyclerView cartItemsList;
    CartAdapter adapter;

    TextView subTotalView, deliveryChargesView, discountView, membershipDiscountView, totalView, cartMessageView;
    TextView couponCodeView;
    Button applyCouponButton, removeCouponButton, checkoutButton;
    CheckBox useWalletCheckBox;

    View couponsDialogView;
    CouponAdapter couponAdapter;

    String transactionID;
    PriceSummary cartTotalDetails;
    List<CartItem> cartItems = new ArrayList<>();

    @Override
    public void reloadData() {
        super.reloadData();

        loadCart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent.getBooleanExtra("RELOAD_DATA", false))
            loadCart();
    }

    @Override
    public void onClick(View view) {
        if (view == applyCouponButton) {
            showCoupons();
        }
        else if (view == removeCouponButton) {
            removeCoupon();
        }
        else if (view == checkoutButton) {
            checkout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        initViews();
        setTitleText("Your basket");
        getAnalyticsTracker().sendScreen("Cart");

        subTotalView = (TextView) findViewById(R.id.sub_total);
        deliveryChargesView = (TextView) findViewById(R.id.delivery_charges);
        discountView = (TextView) findViewById(R.id.discount_amount);
        membershipDiscountView = (TextView) findViewById(R.id.membership_discount);
        totalView = (TextView) findViewById(R.id.total_price);
        cartMessageView = (TextView) findViewById(R.id.message);
        couponCodeView = (TextView) findViewById(R.id.code);
        applyCouponButton = (Button) findViewById(R.id.applyCoupon);
        applyCouponButton.setOnClickListener(this);
        removeCouponButton = (Button) findViewById(R.id.removeCoupon);
        removeCouponButton.setOnClickListener(this);
        useWalletCheckBox = (CheckBox) findViewById(R.id.useWallet);
        checkoutButton = (Button) findViewById(R.id.checkout);
        checkoutButton.setOnClickListener(this);

        cartItemsList = (vRecyclerView) findViewById(R.id.cartItemsHolder);
        cartItemsList.setupVerticalListOrientation();
        cartItemsList.setNestedScrollingEnabled(false);
        adapter = new CartAdapter(context, new ArrayList<DetailsHolder>(), new CartAdapter.CartActionListener() {
            @Override
            public void onItemSelected(int position) {
                editCartItem(position);
            }
            @Override
            public void onMenuClicked(final int position, View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.menu_cart_item, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_edit)
                            editCartItem(position);
                        else if (item.getItemId() == R.id.action_delete)
                            deleteCartItem(position);
                        return true;
                    }
                });
                popup.show();
            }
        });
        cartItemsList.setAdapter(adapter);

        loadCart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 13 is the item editor; an updated item changes the bill, so the basket is loaded again.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            loadCart();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    // Basket

    public void loadCart() {
        showProgressMessage("Loading your basket...");

        getApiService().getCartApi().getCart(new CartApi.CartListener() {
            @Override
            public void onResult(boolean status, int statusCode, String message, String server_time, List<CartItem> items, PriceSummary priceSummary, WalletBalance walletBalance, String transaction_id) {
                if (status) {
                    transactionID = transaction_id;
                    cartItems = items;

                    // The stored count follows the server's basket, and the other screens are told.
                    preferences.setCartCount(items.size());
                    new BroadcastSender(context).checkCartStatus();

                    if (items.size() > 0) {
                        displayCartTotal(priceSummary);
                        displayWallet(walletBalance);

                        CartGrouper.groupCartItemsAsync(items, new CartGrouper.OnGroupedListener() {
                            @Override
                            public void onGrouped(List<CartDay> calendarItems) {
                                adapter.replaceItems(CartGrouper.toDisplayItems(calendarItems));
                                showContent();
                            }
                        });
                    }
                    else {
                        adapter.replaceItems(null);
                        showErrorMessage("Your basket is empty");
                    }
                }
                else {
                    handleHttpError(statusCode);
                    showNetworkError(statusCode, "Unable to load your basket, try again!");
                }
            }
        });
    }

    public void displayCartTotal(PriceSummary priceSummary) {
        if (priceSummary == null)
            return;
        cartTotalDetails = priceSummary;

        subTotalView.setText("\u20B9 " + AppUtils.formatFloat(priceSummary.getSubTotal()));
        deliveryChargesView.setText("\u20B9 " + AppUtils.formatFloat(priceSummary.getDeliveryCharges()));
        discountView.setText("- \u20B9 " + AppUtils.formatFloat(priceSummary.getCouponDiscount()));
        findViewById(R.id.membership_discount_row).setVisibility(priceSummary.getMembershipDiscount() > 0 ? View.VISIBLE : View.GONE);
        membershipDiscountView.setText("- \u20B9 " + AppUtils.formatFloat(priceSummary.getMembershipDiscount()));
        totalView.setText("\u20B9 " + AppUtils.formatFloat(priceSummary.getTotal()));

        if (priceSummary.getMessage() != null && priceSummary.getMessage().trim().length() > 0) {
            cartMessageView.setVisibility(View.VISIBLE);
            cartMessageView.setText(AppUtils.htmlToText(priceSummary.getMessage()));
        }
        else {
            cartMessageView.setVisibility(View.GONE);
        }

        // An applied coupon shows its code with a remove button instead of the apply button.
        if (priceSummary.getCouponCode() != null && priceSummary.getCouponCode().trim().length() > 0) {
            couponCodeView.setText("Coupon applied: " + priceSummary.getCouponCode());
            applyCouponButton.setVisibility(View.GONE);
            removeCouponButton.setVisibility(View.VISIBLE);
        }
        else {
            couponCodeView.setText("No coupon applied");
            applyCouponButton.setVisibility(View.VISIBLE);
            removeCouponButton.setVisibility(View.GONE);
        }
    }

    /**
     * The wallet can pay only when it holds a balance.
     */
    public void displayWallet(WalletBalance walletBalance) {
        if (walletBalance != null && walletBalance.getBalance() > 0) {
            useWalletCheckBox.setVisibility(View.VISIBLE);
            useWalletCheckBox.setText("Use wallet balance (\u20B9 " + AppUtils.formatGroupedNumber(walletBalance.getBalance()) + ")");
        }
        else {
            useWalletCheckBox.setChecked(false);
            useWalletCheckBox.setVisibility(View.GONE);
        }
    }

    public void editCartItem(int position) {
        DetailsHolder entry = adapter.getCartEntry(position);
        if (entry == null || entry.getCartItemDetails() == null)
            return;

        CartItem cartItem = entry.getCartItemDetails();

        Intent intent = new Intent(context, AddorEditCartItemActivity.class);
        intent.putExtra("type", "Update");
        intent.putExtra("cartItemDetails", new Gson().toJson(cartItem));
        intent.putExtra("meatItemName", cartItem.getWarehouseMeatItemDetails().getMeatItemDetais().getName());
        startActivityForResult(intent, 13);
    }

    public void deleteCartItem(int position) {
        DetailsHolder entry = adapter.getCartEntry(position);
        if (entry == null || entry.getCartItemDetails() == null)
            return;

        final CartItem cartItem = entry.getCartItemDetails();

        showConfirm("Remove item", "Remove " + cartItem.getWarehouseMeatItemDetails().getMeatItemDetais().getName() + " from your basket?", "NO", "YES", new ButtonCallback() {
            @Override
            public void onButtonClick(int code, String action) {
                if (action.equalsIgnoreCase("YES")) {
                    showLoading("Removing item, please wait...");
                    getApiService().getCartApi().deleteCartItem(cartItem.getID(), new CartApi.DeleteCartItemListener() {
                        @Override
                        public void onResult(boolean status, int statusCode, String message, PriceSummary priceSummary) {
                            dismissLoadingDialog();
                            if (status) {
                                loadCart();
                            }
                            else {
                                handleHttpError(statusCode);
                                showSnackbarMessage("Unable to remove item, try again!");
                            }
                        }
                    });
                }
            }
        });
    }


    // Coupons

    /**
     * A dialog with a code input and the available coupons; a tapped coupon is applied.
     */
    public void showCoupons() {
        couponsDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_coupons, null);
        final EditText codeInput = (EditText) couponsDialogView.findViewById(R.id.code);
        couponsDialogView.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String couponCode = codeInput.getText().toString().trim();
                if (couponCode.length() > 0) {
                    hideSoftKeyboard(codeInput);
                    applyCoupon(couponCode);
                }
                else {
                    codeInput.setError("* Enter coupon code");
                }
            }
        });

        final TextView couponsMessageView = (TextView) couponsDialogView.findViewById(R.id.message);
        vRecyclerView couponsList = (vRecyclerView) couponsDialogView.findViewById(R.id.couponsHolder);
        couponsList.setupVerticalListOrientation();
        couponAdapter = new CouponAdapter(context, new ArrayList<Coupon>(), new CouponAdapter.CouponListener() {
            @Override
            public void onCouponSelected(int position) {
                applyCoupon(couponAdapter.getCoupon(position).getCouponCode());
            }
        });
        couponsList.setAdapter(couponAdapter);

        showCustomDialog(couponsDialogView);

        couponsMessageView.setText("Loading coupons...");
        getApiService().getCouponsApi().getCoupons(new CouponsApi.CouponsListener() {
            @Override
            public void onResult(boolean status, int statusCode, String message, List<Coupon> availableCoupons) {
                if (status && availableCoupons != null && availableCoupons.size() > 0) {
                    couponsMessageView.setText("Available coupons");
                    couponAdapter.replaceCoupons(availableCoupons);
                }
                else if (status) {
                    couponsMessageView.setText("No coupons available");
                }
                else {
                    handleHttpError(statusCode);
                    couponsMessageView.setText("Unable to load coupons");
                }
            }
        });
    }

    public void applyCoupon(final String couponCode) {
        dismissOverlay();
        showLoading("Applying coupon, please wait...");

        getApiService().getCouponsApi().applyCoupon(couponCode, new CouponsApi.ApplyCouponListener() {
            @Override
            public void onResult(boolean status, int statusCode, String message, PriceSummary priceSummary) {
                dismissLoadingDialog();
                if (status) {
                    displayCartTotal(priceSummary);
                    showSnackbarMessage(message != null && message.trim().length() > 0 ? AppUtils.htmlToText(message).toString() : "Coupon applied.");
                }
                else {
                    handleHttpError(statusCode);
                    // The server's reason is shown when it gives one; otherwise a retry is offered.
                    if (message != null && message.trim().length() > 0) {
                        showInfo("Failure", AppUtils.htmlToText(message));
                    }
                    else {
                        showSnackbarAction("Unable to apply coupon.", "RETRY", new ActionCallback() {
                            @Override
                            public void onAction() {
                                applyCoupon(couponCode);
                            }
                        });
                    }
                }
            }
        });
    }

    public void removeCoupon() {
        showLoading("Removing coupon, please wait...");

        getApiService().getCouponsApi().removeCoupon(new CouponsApi.ApplyCouponListener() {
            @Override
            public void onResult(boolean status, int statusCode, String message, PriceSummary priceSummary) {
                dismissLoadingDialog();
                if (status) {
                    displayCartTotal(priceSummary);
                }
                else {
                    handleHttpError(statusCode);
                    showSnackbarMessage("Unable to remove coupon, try again!");
                }
            }
        });
    }


    // Checkout

    public void checkout() {
        showLoading("Checking your basket, please wait...");

        getApiService().getCartApi().checkoutCart(new CartApi.CheckoutListener() {
            @Override
            public void onResult(boolean status, int statusCode, String message, boolean isContainsNoStockItem, String serverMessage) {
                dismissLoadingDialog();
                if (status) {
                    startOrderBooking();
                }
                else {
                    handleHttpError(statusCode);
                    // The server's reason is shown; items out of stock send the buyer back to a
                    // reloaded basket.
                    if (serverMessage != null && serverMessage.trim().length() > 0) {
                        showInfo("Failure", AppUtils.htmlToText(serverMessage), new ActionCallback() {
                            @Override
                            public void onAction() {
                                if (isContainsNoStockItem)
                                    loadCart();
                            }
                        });
                    }
                    else {
                        showSnackbarMessage("Something went wrong, please try again!");
                    }
                }
            }
        });
    }

    /**
     * The booking screen gets the transaction id, the bill, the longest preparation time and the
     * number of pre-order items of the basket, and the wallet choice.
     */
    public void startOrderBooking() {
        double maxCartPreTime = 0;
        int preOrderItemsCount = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            Product product = cartItems.get(i).getWarehouseMeatItemDetails().getMeatItemDetais();
            if (product.getPreparationHours() > maxCartPreTime)
                maxCartPreTime = product.getPreparationHours();
            if (product.isPreOrderable())
                preOrderItemsCount++;
        }

        Intent intent = new Intent(context, OrderBookingActivity.class);
        intent.putExtra("transaction_id", transactionID);
        intent.putExtra("maxCartPreTime", maxCartPreTime);
        intent.putExtra("cartTotalDetails", new Gson().toJson(cartTotalDetails));
        intent.putExtra("preOrderItemsCount", preOrderItemsCount);
        intent.putExtra("USE_WALLET_BALANCE", useWalletCheckBox.getVisibility() == View.VISIBLE && useWalletCheckBox.isChecked());
        startActivity(intent);
    }
}
