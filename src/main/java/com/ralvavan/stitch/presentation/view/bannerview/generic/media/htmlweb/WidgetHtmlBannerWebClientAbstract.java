package com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb;

import android.webkit.WebViewClient;

/**
 * The web client of the store's HTML banners; the application gives its own.
 */
public abstract class WidgetHtmlBannerWebClientAbstract extends WebViewClient {
}
