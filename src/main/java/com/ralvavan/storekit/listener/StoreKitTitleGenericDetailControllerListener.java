package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Listener to load information about Issues and Titles and be notified when a title is loaded for a generic usage.
 */
public interface StoreKitTitleGenericDetailControllerListener {
    /**
     * Notify when the title is loaded.
     *
     * @param title           the title object
     * @param connectionError the error
     */
    void titleLoaded(Title title, ConnectionError connectionError);

    /**
     * Notify when the list of Issues uses to build the title issue group is loaded.
     *
     * @param issues          issue list
     * @param title           context title
     * @param connectionError the error
     */
    void issuesLoaded(List<IssueKiosk> issues, Title title, ConnectionError connectionError);
}
