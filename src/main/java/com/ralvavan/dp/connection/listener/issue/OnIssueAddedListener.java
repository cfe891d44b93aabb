/*
 * Callback interface for the result of adding an issue: an entitlement token, a connection error
 * and a message.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface OnIssueAddedListener {

    void onIssueAdded(String postTokenEntitlement,
                      ConnectionError remoteError,
                      String message);
}
