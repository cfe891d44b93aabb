/*
 * Receives an Issue together with a connection-layer SourceInfo and a ConnectionError describing
 * the result.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitIssueAndSourceListener {

    void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceUpdated, ConnectionError error);

}
