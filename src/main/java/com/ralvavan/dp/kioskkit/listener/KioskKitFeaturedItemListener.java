/*
 * Receives featured items for an id and label; every argument is annotated @NonNull, including the
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitFeaturedItemListener {

	void onFeaturedItemsRetrieved(@NonNull String id, @NonNull String label, @NonNull List<FeaturedItem> featuredItems, @NonNull ConnectionError error);

	
}
