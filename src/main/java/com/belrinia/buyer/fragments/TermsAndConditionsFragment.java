/*
 * Shows the terms page in a WebView with JavaScript enabled. A loading state stays up until the
 * page reports full progress, and then the content is shown.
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

public class TermsAndConditionsFragment extends BaseFragment {

    // DECLARATIONS
    WebView termsWebView;


    // OVERRIDE METHODS
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        termsWebView = view.findViewById(R.id.webview_terms_and_conditions);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        termsWebView.setWebViewClient(new WebViewClient());
        showLoading("Loading...");
        termsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Intermediate progress values are ignored; reaching 100 again on a later
                // navigation just calls showContent again.
                if (progress == 100) {
                    showContent();
                }
            }
        });
        termsWebView.loadUrl("https://www.shop.example/t-and-c-no-header.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment add options-menu items and receive their selection callbacks.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }
}
