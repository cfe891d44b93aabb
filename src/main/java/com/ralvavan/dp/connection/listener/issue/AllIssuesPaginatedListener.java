package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Paginated variant of AllIssuesListener. This overload adds totalCount, so callers can tell
 * whether more pages remain; implementers must also provide the inherited signature.
 */
public interface AllIssuesPaginatedListener extends AllIssuesListener {
    /**
     * Callback when all the title's issues have been downloaded
     *
     * @param identifier identifier of the title
     * @param issueInfo  Issues retrieved
     * @param totalCount Total items count
     * @param exception  connection error, could be null
     */
    void onAllIssuesFinished(String identifier, List<IssueInfo> issueInfo, int totalCount, ConnectionError exception);
}
