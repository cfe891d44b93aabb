package com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.ralvavan.utils.ServiceLocator;

/**
 * The web page of a media banner (the widget's reference), loaded with the application's web
 * client for banners.
 */
public class WebCellViewBanner extends FrameLayout {

    /**
     * Told when the page has loaded.
     */
    public interface OnWebCellViewListener {
        /**
         * Tells whether the web view had JavaScript on when the page finished.
         */
        void onPageFinished(boolean isJavaScriptEnabled);
    }

    private final WebView _webView;

    public WebCellViewBanner(Context context) {
        super(context);
        _webView = new WebView(context);
        // The banner's page works with JavaScript; without it the banner shows its images instead.
        _webView.getSettings().setJavaScriptEnabled(true);
        // The web view fills the whole banner.
        addView(_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateModel(StitchWidgetMediaBannerInterface widget, OnWebCellViewListener listener) {
        // Without a registered banner web client, the page still loads but the listener is never
        // told.
        WidgetHtmlBannerWebClientAbstract webClient = ServiceLocator.getInstance().getService(WidgetHtmlBannerWebClientAbstract.class);
        if (webClient != null) {
            webClient.setOnWebCellViewListener(listener);
            _webView.setWebViewClient(webClient);
        }
        _webView.loadUrl(widget.getReference());
    }

    public WebView getWebView() {
        return _webView;
    }
}
