package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the retrieve of the connected user's metadatas went well
 *
 */
public interface AccountMetadatasListener {

    /**
     * Callback when connected user's metadatas have been retrieved
     *
     * @param error    the remote error. null if no error
     * @param response the remote acceptedResponse. null if no response or an error happened
     */
    void onAccountMetadatasRetrieved(ConnectionError error, String response);
}
