package com.ralvavan.dp.connection.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for a featured-items request. featuredId and itemType echo the request, so one listener
 * can tell apart several concurrent requests. featuredItems may be null, while connectionError is
 * always passed.
 */
public interface FeaturedItemInfoListener {

    /**
     * Called when featured items are retrieved
     * @param featuredId the featured id type
     * @param itemType can be {@link com.ralvavan.dp.connection.model.ItemInfo#TYPE_CATEGORY}, {@link com.ralvavan.dp.connection.model.ItemInfo#TYPE_ISSUE},
     * {@link com.ralvavan.dp.connection.model.ItemInfo#TYPE_TITLE}
     * @param featuredItems the featured items
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onFeaturedItemsRetrieved(@NonNull String featuredId, @NonNull String itemType, @Nullable List<FeaturedItemInfo> featuredItems, @NonNull ConnectionError connectionError);
}
