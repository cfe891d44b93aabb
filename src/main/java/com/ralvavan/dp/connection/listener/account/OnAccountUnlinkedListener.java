package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the unlinked went well
 *
 */
public interface OnAccountUnlinkedListener {

    /**
     * Callback when a unlinked was executed.
     *
     * @param error the remote error. null if no error
     */
    void onAccountUnlinked(ConnectionError error);
}
