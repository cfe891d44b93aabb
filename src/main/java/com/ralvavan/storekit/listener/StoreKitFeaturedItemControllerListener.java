package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Listener to manage data retrieved with the <strong>StoreKitFeaturedItemController</strong>.
 */
public interface StoreKitFeaturedItemControllerListener {

    /**
     * Notify when featured items are loaded.
     *
     * @param featuredItems   the featured items list
     * @param connectionError the error
     */
    void featuredItemsLoaded(List<FeaturedItem> featuredItems, ConnectionError connectionError);
}
