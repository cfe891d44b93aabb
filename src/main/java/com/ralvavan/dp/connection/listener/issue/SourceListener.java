package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Callback for source information. The identifier names the source, so results can be matched to
 * their requests.
 */
public interface SourceListener {

    /**
     * Callback when the source information has been downloaded
     * @param identifier source identifier
     * @param remoteSourceInfo source's informations
     * @param connectionError ConnectionError
     */
    void onSourceInfoRetrieved(String identifier, SourceInfo remoteSourceInfo, ConnectionError connectionError);
}
