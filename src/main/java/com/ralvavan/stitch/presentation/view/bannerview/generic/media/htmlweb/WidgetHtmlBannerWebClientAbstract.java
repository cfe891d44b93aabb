package com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web client of the store's HTML banners; the application gives its own. It tells the banner
 * when its page has loaded.
 */
public abstract class WidgetHtmlBannerWebClientAbstract extends WebViewClient {

    /**
     * The client comes from the ServiceLocator, so banners may share it, and only the listener set
     * last is told.
     */
    private WebCellViewBanner.OnWebCellViewListener _onWebCellViewListener;

    public void setOnWebCellViewListener(WebCellViewBanner.OnWebCellViewListener onWebCellViewListener) {
        _onWebCellViewListener = onWebCellViewListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With no listener set, the end of the page load reaches no one.
        if (_onWebCellViewListener != null) {
            _onWebCellViewListener.onPageFinished(view.getSettings().getJavaScriptEnabled());
        }
    }
}
