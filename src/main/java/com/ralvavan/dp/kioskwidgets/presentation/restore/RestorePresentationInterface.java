package com.ralvavan.dp.kioskwidgets.presentation.restore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Presentation of the restoring of past purchases: what the screens ask, over the shared managers.
 */
public interface RestorePresentationInterface {

    /**
     * Told of each restoration of purchases, whichever screen asked for it.
     */
    interface RestorePresentationListener {
        /**
         * Not called when the store found no purchases or could not be asked.
         */
        void onPurchasesRestored(ConnectionError restoreConnectionError);
    }

    /**
     * A screen that catches up on the restorations made while it was not listening.
     */
    interface RestoreConsumer {
        /**
         * Called at most once per catch-up request, from within that request.
         */
        void onNotifyRestoreOccurred();

        /**
         * The key under which this consumer's catch-up is counted. It must stay the same for the
         * same screen and differ between screens. The first request with a new ID reports nothing.
         */
        String getUniqueConsumerID();
    }

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    void setRestoreServiceInterface(RestoreServiceInterface restoreServiceInterface);

    /**
     * Adding a listener already present keeps a single entry.
     */
    void addListener(RestorePresentationListener listener);

    void removeListener(RestorePresentationListener listener);

    /**
     * Calls the consumer back once if purchases were restored since it last asked.
     */
    void beNotifiedFromPreviousRestoration(RestoreConsumer consumer);

    /**
     * Restores the purchases the user's store account owns: the listener hears of the
     * purchases found (an empty list when there are none, null with an error when the store
     * could not be asked), of each one sent to the server, then of the end, after the user's
     * rights were asked again and the listeners told.
     */
    void restorePurchases(@NonNull Context context, @NonNull RestorePurchasesListener listener);
}
