/*
 * Shows a failed-order screen that can resend the same checkout request or dial support. onCreate
 * rebuilds the CheckoutRequest from the JSON extra set by the booking screen, and the retry button
 * passes it to retryPlaceOrder. That method handles results like the booking screen does, except
 * that a failure without an error code shows a snackbar and stays here. Back and the toolbar both
 * return to HomeActivity.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.OrderApi;
import com.belrinia.buyer.api.model.CheckoutRequest;
import com.belrinia.buyer.helpers.OrderSuccessLauncher;
import com.belrinia.buyer.model.Order;

import java.util.List;

public class OrderErrorActivity extends BuyerBaseActivity implements View.OnClickListener {

    CheckoutRequest orderRequest;

    TextView contactNoView;
    Button retryButton;
    View callUsView;

    /**
     * After the normal back handling, HomeActivity is started with CLEAR_TOP and SINGLE_TOP, so an
     * existing home screen is reused and the screens above it are closed rather than returning to
     * the booking form.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(homeIntent);
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            retryPlaceOrder();
        } else if (v == callUsView) {
            // The support number from preferences goes into a tel: URI sent with ACTION_VIEW,
            // which opens the dialer with that number.
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + preferences.getSupportContactNumber()));
            startActivity(callIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_error);

        getAnalyticsTracker().sendScreen("Order Failure");

        String orderJson = getIntent().getStringExtra("request_object_place_order");
        // Parsed once here; every retry resends this same object.
        orderRequest = new Gson().fromJson(orderJson, CheckoutRequest.class);

        ImageView headerImageView = (ImageView) findViewById(R.id.header_image);
        contactNoView = (TextView) findViewById(R.id.belrinia_contact_no);
        contactNoView.setText("Call us at " + preferences.getSupportContactNumber() + "\nto place your order.");

        retryButton = (Button) findViewById(R.id.reTry);
        retryButton.setOnClickListener(this);

        callUsView = findViewById(R.id.callUs);
        callUsView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item goes through onBackPressed, so it also lands on HomeActivity.
        onBackPressed();
        return true;
    }


    public void retryPlaceOrder() {

        showLoading("Placing your order...");

        getApiService().getOrderApi().placeOrder(orderRequest, new OrderApi.PlaceOrderCallback() {
            @Override
            public void onResult(boolean status, int code, final String message, final String errorCode, final List<Order> ordersPlaced) {

                if (status) {
                    OrderSuccessLauncher.showOrderSuccess(activity, ordersPlaced);
                } else {
                    dismissLoadingDialog();
                    handleHttpError(code);

                    // With an error code, the server message is shown as text after HTML
                    // conversion, and stock or cart codes lead back to a reloaded cart, as on the
                    // booking screen.
                    if (errorCode != null && errorCode.trim().length() > 0) {

                        showInfoDialog(false, "Failure", AppUtils.htmlToText(message), new ActionCallback() {
                            @Override
                            public void onAction() {
                                if (errorCode.toLowerCase().contains("stock") || errorCode.toLowerCase().contains("cart")) {
                                    Intent cartIntent = new Intent(context, CartActivity.class);
                                    cartIntent.putExtra("RELOAD_DATA", true);
                                    cartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(cartIntent);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // A failure without an error code keeps the buyer on this screen to retry
                        // or call.
                        showSnackbarMessage("Something went wrong, please try again!");
                    }
                }
            }
        });
    }

}
