package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Callback for issues fetched with a simple query. Results are grouped by query, and a query with
 * no matches maps to an empty list.
 */
public interface AllIssuesWithSimpleQueryListener {

    /**
     * Callback when all issues have been downloaded with a simple query
     *
     * @param issuesByQuery Issues retrieved and filtered by query (could be an empty list)
     * @param exception     ConnectionError, could be null
     */
    void onAllIssuesWithSimpleQueryFinished(Map<String, List<IssueInfo>> issuesByQuery, ConnectionError exception);
}
