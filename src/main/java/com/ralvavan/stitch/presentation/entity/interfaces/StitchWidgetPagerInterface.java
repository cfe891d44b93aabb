package com.ralvavan.stitch.presentation.entity.interfaces;

import android.content.Context;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;

import java.util.List;

/**
 * A pager: one page per featured item, at a given height.
 */
public interface StitchWidgetPagerInterface extends StitchWidgetInterface {

    /**
     * @return the height in pixels
     */
    int getHeight();

    /**
     * @return the enabled featured items, by their index
     */
    List<FeaturedItemInfo> getFeaturedItems(Context context);
}
