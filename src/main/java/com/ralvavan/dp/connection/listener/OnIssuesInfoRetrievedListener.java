package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

/**
 * Callback for issue information. Besides the list, it hands back the metadata of the call, so
 * callers can match a result to the request that produced it.
 */
public interface OnIssuesInfoRetrievedListener {

    /**
     * Called when issues informations are retrieved.
     *
     * @param issuesInfo the {@link List} of {@link IssueInfo}
     * @param metadata   the metadata of the call
     * @param error      the {@link ConnectionError} of the call
     */
    void onIssuesInfoRetrieved(List<IssueInfo> issuesInfo, HashMap<String, Object> metadata, ConnectionError error);
}
