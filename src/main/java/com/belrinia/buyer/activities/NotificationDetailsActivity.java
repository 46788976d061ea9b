/*
 * Parses the notification JSON once in onCreate and fills the title, details, optional image and
 * optional action button from it, finishing at once when parsing yields nothing. The tap is logged
 * before parsing, so it is counted even when the notification cannot be shown. The parsed
 * notification stays in a field for the action button, whose click opens its formatted link.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Announcement;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Shows a general or promotion notification tapped from the notification tray. FirebaseMessageService
 * passes the notification as JSON in "NOTIFICATION_DETAILS", and the analytics category and action
 * under which the tap is logged.
 */
public class NotificationDetailsActivity extends BuyerBaseActivity implements View.OnClickListener {

    Announcement notification;

    TextView titleView, detailsView;
    ImageView imageView;
    Button actionButton;

    @Override
    public void onClick(View view) {
        if(view == actionButton) {
            // The button is visible only when getFormattedURL was non-null in onCreate, so a click
            // always has a link to open.
            openUrl(notification.getFormattedURL());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        getAnalyticsTracker().sendScreen("Notification Details");
        // Logged before parsing; the category and action extras are passed through as received,
        // null included.
        getAnalyticsTracker().sendEvent(true, getIntent().getStringExtra("ANALYTICS_EVENT_CATEGORY"), getIntent().getStringExtra("ANALYTICS_EVENT_ACTION"), "Opened");

        titleView = (TextView) findViewById(R.id.title);
        detailsView = (TextView) findViewById(R.id.details);
        imageView = (ImageView) findViewById(R.id.image);
        actionButton = (Button) findViewById(R.id.action);
        actionButton.setOnClickListener(this);

        try {
            // A parse exception is caught and printed, and a missing extra makes Gson return null;
            // both leave notification null for the check below.
            notification = new Gson().fromJson(getIntent().getStringExtra("NOTIFICATION_DETAILS"), Announcement.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(notification == null) {
            showToast("Something went wrong");
            finish();
            // The return stops onCreate, since finish alone would let the code below run with a
            // null notification.
            return;
        }

        // The title-cased type is the screen title; an absent type leaves it blank.
        setTitleText(notification.getType() != null ? AppUtils.toTitleCase(notification.getType()) : "");

        // Title and details go through AppUtils.htmlToText; an absent one becomes empty text.
        titleView.setText(notification.getTitle() != null ? AppUtils.htmlToText(notification.getTitle()) : "");
        detailsView.setText(notification.getDetails() != null ? AppUtils.htmlToText(notification.getDetails()) : "");

        // The image is shown only when the notification has one.
        if(notification.getImage() != null && notification.getImage().trim().length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            // A failed image load leaves the text on its own.
            try {
                RequestCreator requestCreator = Picasso.get().load(notification.getImage().trim());
                requestCreator.placeholder(R.drawable.image_default);
                requestCreator.error(R.drawable.image_default);
                requestCreator.into(imageView);
            } catch (Exception e) {
                imageView.setVisibility(View.GONE);
            }
        }
        else {
            imageView.setVisibility(View.GONE);
        }

        // The action button opens the notification's link; without a link there is no button. A
        // link without an action name gets "OPEN".
        if(notification.getFormattedURL() != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(notification.getAction() != null && notification.getAction().trim().length() > 0 ? notification.getAction() : "OPEN");
        }
        else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
