/*
 * Deprecated featured-items callback that uses the connection-layer FeaturedItem model and puts
 * the list before the id and label.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

@Deprecated
public interface KioskKitFeaturedItemsListener {

	@Deprecated
	void onFeaturedItemsRetrieved(List<FeaturedItem> featuredItems, String id, String label, ConnectionError error);
	
}
