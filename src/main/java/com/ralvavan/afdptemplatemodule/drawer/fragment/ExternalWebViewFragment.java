/*
 * Builds a fragment that shows one web page: newInstance puts the address in the arguments bundle,
 * and onCreateView later makes a WebView, loads that address and returns the view as the
 * fragment's whole content.
 */
package com.ralvavan.afdptemplatemodule.drawer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the home.
 */
public class ExternalWebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    /**
     * The address travels in the arguments rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static ExternalWebViewFragment newInstance(String url) {
        ExternalWebViewFragment fragment = new ExternalWebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Links of the site open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
