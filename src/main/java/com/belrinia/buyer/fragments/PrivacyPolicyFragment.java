/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, keeping the loading view up
 * until the page reports full progress.
 */
package com.belrinia.buyer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrinia.buyer.R;

public class PrivacyPolicyFragment extends BaseFragment {

    // Views
    WebView webView;


    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        initViews();

        webView = (WebView) view.findViewById(R.id.webview_privacy_policy);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        showLoading("Loading...");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100, and only the final value swaps the loading view for
                // the content.
                if (progress == 100) {
                    showContent();
                }
            }
        });

        webView.loadUrl("https://www.store.example/policy-no-header.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }

}
