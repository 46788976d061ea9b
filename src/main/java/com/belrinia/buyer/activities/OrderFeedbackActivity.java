/*
 * Walks the buyer through rating each remaining item of one order, one item at a time, and sends
 * all ratings in a single request at the end. onCreate parses the order JSON extra on a background
 * thread and keeps only the items that still need feedback. If none are left, the screen finishes
 * with RESULT_OK. The rating bar creates or clears the current feedback, submit stores it and
 * advances, and stepping past the last item sends everything. currentIndex and feedback are shared
 * by these steps, and both are reset for each item.
 */
package com.belrinia.buyer.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.CarouselPagerAdapter;
import com.belrinia.buyer.api.model.FeedbackList;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.belrinia.buyer.model.OrderItemFeedback;

import java.util.List;

public class OrderFeedbackActivity extends BuyerBaseActivity implements View.OnClickListener {

    TextView titleView;
    TextView detailsView;
    View feedbackView;
    RatingBar ratingBar;
    AppCompatEditText commentsView;
    FloatingActionButton submitButton;

    ViewPager orderItemsPager;

    Order orderDetails;
    List<PlacedOrderItem> orderItems;
    CarouselPagerAdapter feedbackAdapter;

    /**
     * Holds the rating for the item at currentIndex. It stays null until a rating above 0 is
     * chosen and is reset to null by showItem and by a rating of 0.
     */
    OrderItemFeedback feedback;
    /**
     * Collects the feedback stored so far; submitFeedback sends it whole.
     */
    FeedbackList feedbackRepository = new FeedbackList();

    /**
     * Index into orderItems of the item being rated; only showItem changes it.
     */
    int currentIndex;


    @Override
    public void onClick(View v) {

        if (v == submitButton) {
            inputMethodManager.hideSoftInputFromWindow(commentsView.getWindowToken(), 0);

            // Without a rating, submit only shows a toast and stays on the item. With one, the
            // comments are attached, the feedback is stored and the next index is shown, e.g. on
            // the third of three items index 3 leads to submitFeedback.
            if (feedback != null) {
                feedback.setComments(commentsView.getText().toString().trim());
                feedbackRepository.addOrUpdateFeedback(feedback);
                showItem(currentIndex + 1);
            } else
                showToast("* Please give your rating");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_feedback);

        initViews();
        getAnalyticsTracker().sendScreen("Order Feedback");

        titleView = (TextView) findViewById(R.id.title);
        detailsView = (TextView) findViewById(R.id.details);

        feedbackView = findViewById(R.id.feedbackView);
        commentsView = (AppCompatEditText) findViewById(R.id.comments);
        submitButton = (FloatingActionButton) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Rating bands: 0 resets the panel and clears the comments, below 3 is red, 3 up
                // to but not including 4 is blue, and 4 or more is green. A rating of 0 drops the
                // feedback object.
                if (rating <= 0) {
                    feedback = null;
                    feedbackView.setBackgroundColor(Color.parseColor("#d1d1d1"));
                    commentsView.setText("");
                    commentsView.setHint("Comments");
                    submitButton.setImageResource(R.drawable.ic_send_black);
                } else if (rating < 3) {
                    feedbackView.setBackgroundColor(Color.parseColor("#d50000"));
                    commentsView.setHint("Too bad you don't like it. How can we improve?");
                    submitButton.setImageResource(R.drawable.ic_send_red);

                    // The feedback records the placed item's ID, its item-details ID and the bar's
                    // current rating; comments are filled in only on submit.
                    feedback = new OrderItemFeedback(orderItems.get(currentIndex).getID(), orderItems.get(currentIndex).getMeatItemDetails().getID(), ratingBar.getRating(), "");
                } else if (rating >= 3 && rating < 4) {
                    feedbackView.setBackgroundColor(Color.parseColor("#2979ff"));
                    commentsView.setHint("Ok! We'll improve. Tap to add any comments");
                    submitButton.setImageResource(R.drawable.ic_send_blue);

                    feedback = new OrderItemFeedback(orderItems.get(currentIndex).getID(), orderItems.get(currentIndex).getMeatItemDetails().getID(), ratingBar.getRating(), "");
                } else if (rating >= 4) {
                    feedbackView.setBackgroundColor(Color.parseColor("#00c853"));
                    commentsView.setHint("Awesome! Tap to write your appreciation");
                    submitButton.setImageResource(R.drawable.ic_send_green);

                    feedback = new OrderItemFeedback(orderItems.get(currentIndex).getID(), orderItems.get(currentIndex).getMeatItemDetails().getID(), ratingBar.getRating(), "");
                }
            }
        });


        orderItemsPager = (ViewPager) findViewById(R.id.orderItemsHolder);
        // One page is kept loaded on each side, and with clipToPadding off, neighbouring pages can
        // show in the pager's padding.
        orderItemsPager.setOffscreenPageLimit(1);
        orderItemsPager.setClipToPadding(false);

        showProgressMessage("Loading...");

        // Parsing runs off the main thread, and onPostExecute updates the views back on the main
        // thread. A missing extra gives a null order from Gson, and the screen then finishes
        // without setting a result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                orderDetails = new Gson().fromJson(getIntent().getStringExtra("ORDER_DETAILS"), Order.class);
                if (orderDetails != null)
                    orderItems = orderDetails.getOrderItemsExcludingSubmittedFeedbackItemsAndFailedItems();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (orderDetails != null) {

                    if (orderItems.size() > 0) {
                        showContent();

                        // The title is the upper-cased order ID followed, in brackets, by a rupee
                        // sign and the total formatted by AppUtils.formatGroupedNumber.
                        titleView.setText(orderDetails.getOrderID().toUpperCase() + " (\u20b9 " + AppUtils.formatGroupedNumber(orderDetails.getTotalAmount()) + ")");
                        detailsView.setText(orderDetails.getFormattedDeliveryDate() + "\n" + orderDetails.getOrderItemsNames());

                        feedbackAdapter = new CarouselPagerAdapter(context, getSupportFragmentManager(), orderItemsPager.getId(), orderItems, null);
                        orderItemsPager.setAdapter(feedbackAdapter);
                        // The adapter is also registered as the pager's page-change listener.
                        orderItemsPager.addOnPageChangeListener(feedbackAdapter);

                        showItem(0);
                    } else {
                        // With no items left to rate, the caller gets RESULT_OK without any
                        // request being sent.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else
                    finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Goes back first, then still passes the item to the superclass and returns its result.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * For an index inside the list, it moves the pager there and resets the rating, feedback and
     * comments. Any index past the end means every item has been handled, so it submits.
     */
    public void showItem(int itemIndex) {

        if (orderItems.size() > itemIndex) {
            currentIndex = itemIndex;
            orderItemsPager.setCurrentItem(itemIndex);

            feedback = null;
            ratingBar.setRating(0);
            commentsView.setText("");
        } else {
            submitFeedback();
        }
    }

    public void submitFeedback() {
        showLoading("Submitting feedback...");

        // All stored feedback goes in one call keyed by the order's ID. Success finishes with
        // RESULT_OK, a 403 logs the user out as an expired session, and any other failure keeps
        // the screen open with a toast.
        getApiService().getFeedbacksApi().submitFeedback(orderDetails.getID(), feedbackRepository, new StatusCallback() {
            @Override
            public void onStatus(boolean status, int statusCode, String message) {

                dismissLoadingDialog();

                if (status) {
                    showToast("Thanks for your feedback");
                    setResult(RESULT_OK);
                    finish();
                } else if (statusCode == 403) {
                    logout("Your session has expired.");
                } else
                    showToast("Something went wrong, please try again!");
            }
        });
    }

}
