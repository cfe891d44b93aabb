package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Callback for a single issue together with its source information. Both values are delivered in
 * one call, and their validity depends on the connection error.
 */
public interface IssueAndSourceListener {

    /**
     * Callback when the {@link com.ralvavan.dp.connection.model.IssueInfo} and {@link com.ralvavan.dp.connection.model.SourceInfo} informations are retrieved
     * @param issueInfos the {@link IssueInfo}
     * @param sourceInfos the {@link SourceInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onIssueAndSourceFinished(IssueInfo issueInfos, SourceInfo sourceInfos, ConnectionError connectionError);

}
