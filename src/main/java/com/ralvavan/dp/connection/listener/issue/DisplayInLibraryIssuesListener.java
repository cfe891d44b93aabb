package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callbacks for the user's library list: get, add and remove. The add and remove callbacks receive
 * issue ids rather than full issue information.
 */
public interface DisplayInLibraryIssuesListener {

    /**
     * Callback when issues have been retrieved
     * @param issues the {@link List} of {@link IssueInfo}
     * @param total the total of the list
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onGetUserLibraryIssuesFinished(List<IssueInfo> issues, int total, ConnectionError connectionError);

    /**
     * Callback when issues have been added to user library list
     *
     * @param issueIds        list of the issue ids
     * @param total           the total of the list
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onAddInUserLibraryIssuesFinished(List<String> issueIds, int total, ConnectionError connectionError);

    /**
     * Callback when issues have been removed from user library list
     * @param issueIds the list of the issue ids
     * @param total the total of the list
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onRemoveFromUserLibraryIssuesFinished(List<String> issueIds, int total, ConnectionError connectionError);

}
