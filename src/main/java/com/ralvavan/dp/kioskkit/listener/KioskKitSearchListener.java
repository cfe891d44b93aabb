/*
 * Generic search callback whose entities are typed List<?>, so implementers must cast elements
 * themselves.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitSearchListener {

	void onEntitiesWithSearchTermRetrieved(List<?> entities, String searchTerm, ConnectionError error);

}
