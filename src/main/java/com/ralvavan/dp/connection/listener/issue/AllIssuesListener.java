package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for all issues of a single title. The identifier names the title, so one listener can
 * serve requests for several titles.
 */
public interface AllIssuesListener {
    /**
     * Callback when all the title's issues have been downloaded
     *
     * @param identifier identifier of the title
     * @param issueInfo  Issues retrieved
     * @param exception  connection error, could be null
     */
    void onAllIssuesFinished(String identifier, List<IssueInfo> issueInfo, ConnectionError exception);

}
