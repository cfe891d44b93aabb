/*
 * Delivers titles with a list of latest issues, plus an isLatest flag and a ConnectionError for
 * the outcome.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitTitleIssuesPaginatedListener {

	void onTitlesLatestIssuesGot(List<Title> titles, List<Issue> latestIssues, boolean isLatest, ConnectionError connectionError);

}
