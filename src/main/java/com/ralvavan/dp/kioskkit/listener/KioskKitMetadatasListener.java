/*
 * Receives metadata values as a single String rather than a map, with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitMetadatasListener {

    void onMetadatasRetrieved(String metadataValues, ConnectionError error);

}
