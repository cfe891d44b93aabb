package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for an issue search. Implementations receive the matching issues together with the
 * connection error of the call.
 */
public interface IssueSearchListener {

    /**
     * Callback when search is finished and issues retrieved
     * @param issues the {@link List} of {@link IssueInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onSearchFinished(List<IssueInfo> issues, ConnectionError connectionError);
}
