package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * The kiosk's issues: lists, details, sources, purchases.
 */
public interface IssueServiceInterface {

    void retrieveIssue(@NonNull String issueId, int flags, @NonNull Callback<Issue> callback);
}
