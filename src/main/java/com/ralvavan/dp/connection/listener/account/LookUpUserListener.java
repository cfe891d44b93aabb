package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the authentication of the user went well.
 *
 */
public interface LookUpUserListener {

    /**
     * Callback when the user's auth is done
     *
     * @param isUserFound the authentication result
     * @param error       the remote error. null if no error
     */
    void onLookUpUserFinished(boolean isUserFound, ConnectionError error);
}
