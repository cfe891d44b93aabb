package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;

/**
 * Callback for issue metadata requested for a list of ids. The result comes back as one map keyed
 * by string.
 */
public interface MetadataIssueListener {

    /**
     * Called when Metadatas are retrieved for a list of id
     *
     * @param metadatas       the {@link java.util.HashMap} of metadatas
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onIssuesMetadataFinished(HashMap<String, Object> metadatas, ConnectionError connectionError);
}
