package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the linked went well.
 *
 */
public interface OnAccountLinkedListener {

    /**
     * Callback when a linked was executed.
     *
     * @param error the remote error. null if no error
     */
    void onAccountLinked(ConnectionError error);
}
