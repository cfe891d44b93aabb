package com.ralvavan.stitch.presentation.entity.enums;

/**
 * What a store-front widget refers to (the types of WidgetInfo.WidgetType).
 */
public enum StitchWidgetType {
    /**
     * Names must match WidgetInfo.WidgetType, which StitchWidget.getType maps by name.
     */
    UNKNOWN, STITCH, CATEGORY, FEATURED_ITEM, HTML_WEB, VIDEO, VIEW, ISSUE, TITLE, SUBSCRIPTION;

    /**
     * @return the number that stands for the type in the views of the store (their view type)
     */
    public int getTypeCode() {
        // Reordering the constants changes every code.
        return ordinal();
    }
}
