package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * A banner that shows a web page (its reference is the page's address).
 */
public interface StitchWidgetMediaBannerInterface extends StitchWidgetBannerInterface {
}
