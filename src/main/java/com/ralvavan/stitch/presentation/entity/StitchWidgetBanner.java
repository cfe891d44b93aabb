/*
 * Reads the banner's parallax settings from the widget's source map each time they are asked for.
 * The parallaxed element holds either a list of image ids or HTML text, and its "type" entry
 * decides which of the two getters answers.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.utils.CollectionsUtils;

import java.util.List;
import java.util.Map;

/**
 * A banner; its parallaxed element is {"type": "image", "value": [ids]} or {"type": "text/html",
 * "value": html}.
 */
@DatabaseTable
public class StitchWidgetBanner extends StitchWidget implements StitchWidgetBannerInterface {

    @Override
    public boolean hasParallax() {
        return CollectionsUtils.optBooleanFromMap(getSource(), "hasParallax", false);
    }

    @Override
    public List<String> getParallaxElementIdList() {
        // Only an element of type "image" gives a list: {"type": "image", "value": ["a", "b"]}
        // gives ["a", "b"], while an HTML element gives null here.
        return "image".equals(CollectionsUtils.optStringFromMap(parallaxedElement(), "type", "")) ? optStrings(parallaxedElement(), "value") : null;
    }

    @Override
    public String getParallaxElementHtml() {
        return "text/html".equals(CollectionsUtils.optStringFromMap(parallaxedElement(), "type", "")) ? CollectionsUtils.optStringFromMap(parallaxedElement(), "value", null) : null;
    }

    private Map<String, Object> parallaxedElement() {
        return CollectionsUtils.optHashMapFromMap(getSource(), "parallaxedElement", null);
    }
}
