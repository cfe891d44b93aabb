package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listen to catch the creation result
 *
 */
public interface OnAccountCreationListener {

    /**
     * call back when a new user account has been created
     *
     * @param error the remote error. null if no error
     */
    void onAccountCreationFinished(ConnectionError error);
}
