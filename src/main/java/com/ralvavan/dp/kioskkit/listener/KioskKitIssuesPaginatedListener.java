/*
 * Delivers issues for a title together with an int total that is separate from the list's own
 * size, plus a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitIssuesPaginatedListener {

	void onIssuesUpdated(Title title, List<Issue> issues, int total, ConnectionError error);

}
