/*
 * Deprecated callback delivering a title's issues with a ConnectionError; unlike
 * KioskKitIssuesPaginatedListener, it carries no total count.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

@Deprecated
public interface KioskKitIssuesListener {

	void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error);

}
