/*
 * Decides what the buttons of a highlighted issue may offer by loading a title and then its
 * subscription products. The subscription manager and the user data are fetched once per call,
 * before any request, and are read later inside the nested callbacks. A failed or empty title
 * answer goes straight to the listener with no actions; otherwise the products answer decides
 * whether ACTION_SUBSCRIBE is set.
 */
package com.ralvavan.storekit.controller.implement.detailview;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.UserData;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;

import java.util.List;

/**
 * The title through the title manager; subscribing is allowed when the title has offers and the
 * user's rights do not have the title yet.
 */
public class SKHighlightButtonsControllerImpl implements SKHighlightButtonsControllerInterface {

    @Override
    public void getTitle(@NonNull final String titleBundleId, @NonNull final TitleListener listener) {
        final SubscriptionManagerInterface subscriptionManager = StoreKit.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
        final UserData userData = ConnectionManager.getInstance(StoreKit.getInstance().getApplicationContext()).getUserData();
        StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager().retrieveTitleByBundleID(titleBundleId, 0x103, new Callback<Title>() {
            @Override
            public void callback(final Title title, final int flags, @NonNull final ConnectionError error) {
                // On an error or a missing title the listener gets the title as given with no
                // actions, and no products request starts.
                if (!ConnectionError.isSuccess(error) || title == null) {
                    listener.onTitleGot(title, 0, error);
                    return;
                }
                // Each successful title answer starts its own products request, so a kept answer
                // and the server's answer each lead to their own listener call.
                subscriptionManager.retrieveSubscriptionProducts(titleBundleId, new Callback<List<Product>>() {
                    @Override
                    public void callback(List<Product> products, int productFlags, @NonNull ConnectionError productError) {
                        // Example: a product list [p] with the bundle id absent from the acquired
                        // ids gives ACTION_SUBSCRIBE; a null or empty product list, or an already
                        // acquired title, gives 0.
                        boolean subscribed = userData.getAcquiredTitleIds().contains(titleBundleId);
                        boolean offered = products != null && !products.isEmpty();
                        listener.onTitleGot(title, offered && !subscribed ? ACTION_SUBSCRIBE : 0, error);
                    }
                });
            }
        });
    }
}
