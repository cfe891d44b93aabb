package com.ralvavan.stitch.presentation;

import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract;

/**
 * StitchKit's web client of the HTML banners when the application gives none: the web view's
 * default handling.
 */
public class StitchKitHtmlWebClient extends WidgetHtmlBannerWebClientAbstract {
}
