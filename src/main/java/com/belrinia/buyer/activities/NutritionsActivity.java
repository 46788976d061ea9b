/*
 * Loads one image URL with Picasso into a single view and moves the screen between the base
 * activity's progress, content and error states from the load's callbacks. reloadData starts the
 * same load again, rereading the URL from the intent.
 */
package com.belrinia.buyer.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.belrinia.buyer.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Shows an item's nutritional facts image, given in the "URL" extra, in the caller's theme colours.
 */
public class NutritionsActivity extends BuyerBaseActivity {

    ImageView nutritionsImage;

    @Override
    public void reloadData() {
        super.reloadData();
        // A reload repeats exactly what onCreate started, reading the URL afresh.
        loadImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritions);

        initViews();
        setTitleText("Nutritional facts");
        getAnalyticsTracker().sendScreen("Nutritional Facts");

        try {
            // COLOR_PRIMARY_DARK falls back to COLOR_PRIMARY, as in WebviewActivity.
            if(getIntent().getStringExtra("COLOR_PRIMARY") != null)
                applyThemeColors(Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY_DARK") != null ? getIntent().getStringExtra("COLOR_PRIMARY_DARK") : getIntent().getStringExtra("COLOR_PRIMARY")), Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY")));
        } catch (Exception e) {}

        nutritionsImage = (ImageView) findViewById(R.id.image);

        loadImage();
    }

    public void loadImage() {
        String url = getIntent().getStringExtra("URL");
        // A missing or blank URL is shown as a final error without retry, since a retry would read
        // the same extra.
        if(url == null || url.trim().length() == 0) {
            showErrorMessage("Nutritional facts are not available for this item");
            return;
        }

        // Progress stays up until a Picasso callback switches to content or to the retryable
        // error.
        showProgressMessage("Loading...");
        // A load that cannot start is treated like a failed one.
        try {
            RequestCreator requestCreator = Picasso.get().load(url.trim());
            requestCreator.error(R.drawable.image_default);
            // The callback form of into is used so the screen state follows the real outcome of
            // the load.
            requestCreator.into(nutritionsImage, new Callback() {
                @Override
                public void onSuccess() {
                    showContent();
                }
                @Override
                public void onError(Exception e) {
                    showErrorWithRetry("Unable to load nutritional facts, try again!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showErrorWithRetry("Unable to load nutritional facts, try again!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
