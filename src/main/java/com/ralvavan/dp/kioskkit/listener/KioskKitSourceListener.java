/*
 * Receives a kioskkit Source for the given Issue, with a ConnectionError describing the result.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitSourceListener {

	void onSourceRetrieved(Issue issue, Source source, ConnectionError error);

}
