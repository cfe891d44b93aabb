package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Listener to load information about Issues and Titles and be notified when an issue is loaded for a generic
 * usage.
 */
public interface StoreKitIssueGenericDetailControllerListener {
    /**
     * Notify when the issue is loaded.
     *
     * @param issueKiosk      the issue kiosk object
     * @param connectionError the error
     */
    void issueLoaded(IssueKiosk issueKiosk, ConnectionError connectionError);

    /**
     * Notify when similar issues are loaded.
     *
     * @param issues          the similar issues list
     * @param connectionError the error
     */
    void similarIssuesLoaded(List<IssueKiosk> issues, ConnectionError connectionError);
}
