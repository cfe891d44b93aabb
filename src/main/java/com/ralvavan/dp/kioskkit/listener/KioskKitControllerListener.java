package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Public interface callback for KioskkitController class
 */
public interface KioskKitControllerListener {

    // ======================================================
    // PUBLIC INTERFACE METHODS
    // ======================================================

    /**
     * callback method for issues whose data can be removed
     *
     * @param totalIssuesToBeRemovedData List of issues to be removed
     */
    void canRemoveDataForIssue(List<Issue> totalIssuesToBeRemovedData);

    /**
     * callback method done on login succeeded
     */
    void onLoginCompleted(KioskKitController kioskKitController);

    /**
     * callback method for login issues
     *
     * @param connectionError ConnectionError class type
     */
    void onLoginFailed(KioskKitController kioskKitController, ConnectionError connectionError);

    /**
     * callback method for error handling
     *
     * @param connectionError ConnectionError class type
     */
    void onError(KioskKitController kioskKitController, ConnectionError connectionError);

    /**
     * Issue list updated callback
     */
    void onIssueListUpdated(KioskKitController kioskKitController);

    /**
     * Issue content updated callback
     *
     * @param issue Issue object
     */
    void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue);

}// END INTERFACE
