/*
 * Displays either a URL or an HTML string from the launching intent in a WebView, with an optional
 * title, analytics screen name and theme colours also taken from extras. Back first walks the
 * WebView history before closing the activity. A chrome client watches for completed loads and
 * treats about:blank as a signal. The first blank after a real page reloads the CONTENT HTML, and
 * a blank reached while that fallback is showing closes the activity.
 */
package com.belrinia.buyer.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrinia.buyer.R;

public class WebviewActivity extends BuyerBaseActivity {

    WebView webView;

    @Override
    public void onBackPressed() {
        // clearHistory in the blank-page handling empties this history, so after the fallback
        // loads, back closes the activity.
        if(webView.canGoBack()){
            webView.goBack();
        }
        else{
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
        setTitleText(getIntent().getStringExtra("TITLE") != null ? getIntent().getStringExtra("TITLE") : "");

        if(getIntent().getStringExtra("ANALYTICS_TITLE") != null && getIntent().getStringExtra("ANALYTICS_TITLE").trim().length() > 0)
            getAnalyticsTracker().sendScreen(getIntent().getStringExtra("ANALYTICS_TITLE"));

        try {
            // Colours apply only when COLOR_PRIMARY is present, and COLOR_PRIMARY_DARK falls back
            // to it. A value Color.parseColor rejects throws and is ignored, leaving the default
            // theme.
            if(getIntent().getStringExtra("COLOR_PRIMARY") != null)
                applyThemeColors(Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY_DARK") != null ? getIntent().getStringExtra("COLOR_PRIMARY_DARK") : getIntent().getStringExtra("COLOR_PRIMARY")), Color.parseColor(getIntent().getStringExtra("COLOR_PRIMARY")));
        } catch (Exception e) {}


        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){
            // Flags shared across progress callbacks: blankPageSeen is set after a non-blank page
            // completes, pageLoaded after any completion, closeOnBlank while the CONTENT fallback
            // is showing, and skipNextBlank for the completion that the fallback load itself
            // triggers.
            boolean blankPageSeen, pageLoaded, closeOnBlank, skipNextBlank;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Called on every progress step, including 100, so showContent below follows it
                // when a load completes.
                showProgressMessage("Loading...");

                if (newProgress == 100) {
                    showContent();

                    try {
                        if(skipNextBlank){
                            skipNextBlank = false;
                        }else {
                            // Example: a real page completes (blankPageSeen true), then
                            // about:blank completes. History is cleared, CONTENT is loaded and
                            // that load's completion is skipped. A further about:blank finds
                            // closeOnBlank set and finishes the activity.
                            if (webView.getUrl().equalsIgnoreCase("about:blank")) {
                                if (closeOnBlank){
                                    finish();
                                }
                                if (pageLoaded && blankPageSeen) {
                                    webView.clearHistory();
                                    closeOnBlank = true;
                                    skipNextBlank = true;
                                    webView.loadDataWithBaseURL("file:///android_asset/", getIntent().getStringExtra("CONTENT"), "text/html", "UTF-8", null);
                                }

                                blankPageSeen = false;
                            } else {
                                blankPageSeen = true;
                                closeOnBlank = false;
                            }
                        }
                    } catch (Exception e) {}
                    // Set only after the first completed load, so a blank page reached as the very
                    // first load does not trigger the fallback.
                    pageLoaded = true;
                }
            }
        });
        // Replaces the plain client set above. After each page it runs script that pads the body
        // by 12px, which relies on the JavaScript enabled earlier.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    view.loadUrl("javascript:(function(){ document.body.style.padding = '12px' })();");
                }catch (Exception e){}
            }
        });
        // URL wins over CONTENT; when neither is non-blank, nothing is loaded.
        if(getIntent().getStringExtra("URL") != null && getIntent().getStringExtra("URL").trim().length() > 0) {
            String url = getIntent().getStringExtra("URL");
            if(!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://"))
                url = "http://"+url;

            webView.loadUrl(url);
        }
        else if(getIntent().getStringExtra("CONTENT") != null && getIntent().getStringExtra("CONTENT").trim().length() > 0)
            webView.loadDataWithBaseURL("file:///android_asset/", getIntent().getStringExtra("CONTENT"), "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
