package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * The issue a spotlight card shows: one issue, or the newest issue of a category.
 */
public interface WidgetSpotlightControllerInterface {

    interface WidgetSpotlightControllerListener {
        /**
         * Called with the cached issue first when there is one, then with the server's; the issue
         * is null when there is none or it could not be loaded.
         */
        void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError error);
    }

    /**
     * Shows the issue of the category's first id. A category with no ids gives a null issue.
     */
    void getFirstIssueKioskFromCategory(@NonNull String categoryId, @NonNull WidgetSpotlightControllerListener listener);

    /**
     * The listener may be called more than once for one request.
     */
    void getIssueKiosk(@NonNull String issueId, @NonNull WidgetSpotlightControllerListener listener);
}
