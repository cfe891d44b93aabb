package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the authentication of the user went well.
 *
 */
public interface LookUpAccountListener {
    /**
     * Callback when an account was found.
     *
     * @param error the remote error. null if no error
     */
    void onLookUpAccountFinished(ConnectionError error);
}
