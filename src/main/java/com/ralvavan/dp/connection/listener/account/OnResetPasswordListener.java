package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the resetPassword went well.
 *
 */
public interface OnResetPasswordListener {

    /**
     * Callback when a resetPassword was executed.
     *
     * @param error the remote error. null if no error
     */
    void onResetPassword(ConnectionError error);
}
