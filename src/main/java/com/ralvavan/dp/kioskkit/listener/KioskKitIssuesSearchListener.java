/*
 * Receives the issues found for a search, with the search term passed alongside so a result can be
 * matched to its query.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitIssuesSearchListener {

	void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError error);

}
