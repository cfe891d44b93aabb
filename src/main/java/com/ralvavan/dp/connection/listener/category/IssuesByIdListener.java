package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for issues requested by identifier. The exception parameter holds the connection error
 * and may be null.
 */
public interface IssuesByIdListener {

    /**
     * Callback when issues with the specified identifiers have been downloaded
     *
     * @param issueInfo  Issues retrieved
     * @param exception  connection error, could be null
     */
    void onIssuesByIdFinished(List<IssueInfo> issueInfo, ConnectionError exception);
}
