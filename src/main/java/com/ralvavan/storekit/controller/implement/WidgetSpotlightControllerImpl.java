/*
 * Finds the issue a spotlight card shows, either directly by id or by asking a category for its
 * issue ids and then loading the first one. Both paths use the manager factory taken from StoreKit
 * and end in the same listener call.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.WidgetSpotlightControllerInterface;

import java.util.List;

/**
 * The spotlight's issue through the kit's category and issue managers.
 */
public class WidgetSpotlightControllerImpl implements WidgetSpotlightControllerInterface {

    private final KioskKitManagerFactoryInterface _managers = StoreKit.getInstance().getKioskKitManagerFactory();

    @Override
    public void getFirstIssueKioskFromCategory(@NonNull String categoryId, @NonNull final WidgetSpotlightControllerListener listener) {
        // The id list's answer picks the path: a missing or empty list ends here, otherwise only
        // the first id is loaded, e.g. ids ["a", "b"] lead to getIssueKiosk("a").
        _managers.getCategoryManager().retrieveCategoryIssueIds(categoryId, 1, 2, new Callback<List<String>>() {
            @Override
            public void callback(List<String> issueIds, int flags, @NonNull ConnectionError error) {
                if (issueIds == null || issueIds.isEmpty()) {
                    // The id request's error reaches the listener together with a null issue.
                    listener.onIssueKioskGot(null, error);
                } else {
                    getIssueKiosk(issueIds.get(0), listener);
                }
            }
        });
    }

    @Override
    public void getIssueKiosk(@NonNull String issueId, @NonNull final WidgetSpotlightControllerListener listener) {
        _managers.getIssueManager().retrieveIssueKiosk(issueId, 0x103, new Callback<IssueKiosk>() {
            @Override
            public void callback(IssueKiosk issueKiosk, int flags, @NonNull ConnectionError error) {
                // Each answer of the issue manager is passed on as it comes, a null issue
                // included.
                listener.onIssueKioskGot(issueKiosk, error);
            }
        });
    }
}
