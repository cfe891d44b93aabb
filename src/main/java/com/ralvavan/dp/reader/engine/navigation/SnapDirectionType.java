package com.ralvavan.dp.reader.engine.navigation;

/**
 * Side from which a page comes into view.
 */
public enum SnapDirectionType {
    /**
     * None is passed when a page is replaced without a swipe direction, as in Pager.goTo.
     */
    None, Left, Right, Top, Bottom
}
