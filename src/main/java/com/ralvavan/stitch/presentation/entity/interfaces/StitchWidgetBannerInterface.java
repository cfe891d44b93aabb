package com.ralvavan.stitch.presentation.entity.interfaces;

import com.ralvavan.stitch.domain.model.info.WidgetInfo;

import java.util.List;

/**
 * A banner: images (ids of the image server) at a given height, and, with parallax, an element
 * (images or HTML text) fixed above them.
 */
public interface StitchWidgetBannerInterface extends StitchWidgetInterface {

    /**
     * @return the height in pixels
     */
    int getHeight();

    WidgetInfo.Content getContent();

    List<String> getImageIdList();

    boolean hasBackgroundColor();

    String getBackgroundColor();

    boolean hasParallax();

    /**
     * Null unless the parallaxed element is images; getParallaxElementHtml is null unless it is
     * HTML.
     */
    List<String> getParallaxElementIdList();

    String getParallaxElementHtml();
}
