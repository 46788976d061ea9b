package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrinia.buyer.R;
import com.belrinia.buyer.crisp.CrispSetup;
import com.privaza.common.widgets.ProgressWebChromeClient;

/**
 * Support chat, opened from the sidebar's support dialog. Crisp is set up here with the website id
 * and the buyer's details, then the Crisp chat box for that website is shown.
 */
public class CrispActivity extends BuyerBaseActivity {

    WebView chatView;

    @Override
    public void onBackPressed() {
        // Back walks the chat's page history first.
        if(chatView.canGoBack()){
            chatView.goBack();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crisp);

        initViews();
        setTitleText("Chat with us");
        getAnalyticsTracker().sendScreen("Support Chat");

        new CrispSetup(context).initialize();

        chatView = (WebView) findViewById(R.id.webview);
        chatView.getSettings().setJavaScriptEnabled(true);
        chatView.getSettings().setDomStorageEnabled(true);
        chatView.setWebViewClient(new WebViewClient());
        chatView.setWebChromeClient(new ProgressWebChromeClient(new ProgressWebChromeClient.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if(progress == 100)
                    showContent();
                else
                    showProgressMessage("Connecting to support...");
            }
        }));

        showProgressMessage("Connecting to support...");
        chatView.loadUrl("https://go.crisp.chat/chat/embed/?website_id=" + getString(R.string.crisp_app_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
