package com.ralvavan.stitch.presentation.entity.enums;

/**
 * What a store-front widget refers to.
 */
public enum StitchWidgetType {
    ISSUE, TITLE, STITCH, CATEGORY, SUBSCRIPTION
}
