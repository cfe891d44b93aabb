package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Deprecated listener for featured items. FeaturedItemInfoListener covers the same need and also
 * reports which request produced the result.
 */
@Deprecated
public interface OnConnectionHelperFeaturedItemsListener {

    /**
     * Callback when we got the featured items
     *
     * @param featuredItems the featured items
     * @param error the connection error. if null, no error.
     */
    void onGetFeaturedItems(List<FeaturedItem> featuredItems, ConnectionError error);
}
