/*
 * Wraps one FeaturedItemInfo, set once in the constructor. getData returns that same object, null
 * if null was given.
 */
package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;

/**
 * An item of the store's featured-items pager.
 */
public class CellViewItem {

    private final FeaturedItemInfo _data;

    public CellViewItem(FeaturedItemInfo data) {
        _data = data;
    }

    public FeaturedItemInfo getData() {
        return _data;
    }
}
