package com.ralvavan.dp.connection.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;

/**
 * Listener for issues
 */
public interface IssueListener {

    /**
     * Callback when an issue is added
     * @param metadata the metadata of the {@link com.ralvavan.stitch.domain.model.info.IssueAddedInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError}
     */
    void onIssueAdded(HashMap<String, Object> metadata, ConnectionError connectionError);

    /**
     * Called when all issues are retrieved
     * @param metadata the metadata of the {@link com.ralvavan.stitch.domain.model.info.IssuesFeedsInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError}
     */
    void onAllIssuesFinished(HashMap<String, Object> metadata, ConnectionError connectionError);

    /**
     * Called when all {@link com.ralvavan.stitch.domain.model.ZipInfo} for the issues are retrieved
     * @param metadata the metadata of the {@link com.ralvavan.stitch.domain.model.info.IssuesSourceFeedsInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError}
     */
    void onIssueSourceFinished(HashMap<String, Object> metadata, ConnectionError connectionError);

    /**
     * Called when {@link com.ralvavan.stitch.domain.model.ZipInfo} for the issue is retrieved
     * @param metadata the metadata to retrieve the {@link String}
     */
    void onIssuePreviewFinished(HashMap<String, Object> metadata);

    /**
     * Called when {@link com.ralvavan.stitch.domain.model.ZipInfo} for the issue is retrieved
     * @param metadata the metadata to retrieve the {@link String}
     */
    void onIssueThumbFinished(HashMap<String, Object> metadata);

    /**
     * Called when the {@link com.ralvavan.stitch.domain.model.ZipInfo} for the mini thumb issue is retrieved
     * @param metadata the metadata to retrieve the {@link String}
     */
    void onIssueMiniThumbFinished(HashMap<String, Object> metadata);

    /**
     * Called when the summary for the issue is retrieved. Like the preview and thumb callbacks, it
     * carries no error argument, so any failure has to be read from the metadata.
     */
    void onIssueSummaryFinished(HashMap<String, Object> metadata);

    /**
     * Called when the issues meta datas are retrieved
     *
     * @param metadata        the metadata of the call
     * @param connectionError the connexion error if any
     */
    void onIssuesMetadataFinished(HashMap<String, Object> metadata,
                                  ConnectionError connectionError);
}
