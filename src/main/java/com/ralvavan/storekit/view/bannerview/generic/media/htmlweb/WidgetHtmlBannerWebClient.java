package com.ralvavan.storekit.view.bannerview.generic.media.htmlweb;

import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract;

/**
 * The kiosk's web client of the store's HTML banners: the web view's default handling.
 */
public class WidgetHtmlBannerWebClient extends WidgetHtmlBannerWebClientAbstract {
}
