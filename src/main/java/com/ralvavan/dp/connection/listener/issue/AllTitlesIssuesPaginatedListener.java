package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for paged issues across several titles. Paging is signalled by hasMore rather than a
 * total count, so it stays false once the listing is complete.
 */
public interface AllTitlesIssuesPaginatedListener {
    /**
     * Callback when all the title's issues have been downloaded
     *
     * @param identifiers identifier of all the titles
     * @param issueInfo  Issues retrieved
     * @param hasMore whether more issues remain to be retrieved
     * @param exception  connection error, could be null
     */
    void onAllIssuesFinished(List<String> identifiers, List<IssueInfo> issueInfo, boolean hasMore, ConnectionError exception);
}
