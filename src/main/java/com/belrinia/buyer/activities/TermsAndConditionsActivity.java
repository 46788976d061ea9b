/*
 * Shows the bundled terms and conditions page in a WebView with JavaScript enabled, keeping a
 * progress message on screen until the page reports full progress.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.privaza.common.widgets.ProgressWebChromeClient;
import com.belrinia.buyer.R;

public class TermsAndConditionsActivity extends BuyerBaseActivity {

    WebView termsWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        getAnalyticsTracker().sendScreen("Terms and Conditions");

        initViews();

        termsWebView = (WebView) findViewById(R.id.webview_terms_and_conditions);
        termsWebView.getSettings().setJavaScriptEnabled(true);

        termsWebView.setWebChromeClient(new ProgressWebChromeClient(new ProgressWebChromeClient.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                // Content replaces the progress message only at 100 percent; earlier values are
                // ignored.
                if(progress == 100)
                    showContent();
            }
        }));
        termsWebView.loadUrl("file:///android_asset/html/BelriniaTermsAndConditions.html");
        showProgressMessage("Loading Belrinia Terms & Conditions, wait..");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back navigation runs for any menu item, then the base handler still receives the item.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
