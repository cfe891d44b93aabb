package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface PurchasedIssuesListener {

    /**
     * Callback when purchased issues have been retrieved
     * @param issues the purchased issues
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    @Deprecated
    void onPurchasedIssuesFinished(List<IssueInfo> issues, ConnectionError connectionError);
}
