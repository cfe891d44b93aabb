package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

import java.util.List;

/**
 * Presentation of the subscriptions (buying a subscription, being told of one): what the screens ask, over the shared managers.
 */
public interface SubscriptionPresentationInterface {

    /**
     * Told of each subscription bought, whichever screen bought it.
     */
    interface SubscriptionPresentationListener {
        /**
         * Either the product or its id may be null. The callback type is always set.
         */
        void onSubscribe(@Nullable Product product, @Nullable String productId, @NonNull PurchaseCallbackType purchaseCallbackType);
    }

    /**
     * A screen that catches up on the subscriptions bought while it was not listening.
     */
    interface SubscriptionConsumer {
        void onNotifySubscriptionOccurred();

        /**
         * Names the consumer between calls to beNotifiedFromPreviousSubscription, so it should
         * stay the same for the same screen.
         */
        String getUniqueConsumerID();
    }

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    /**
     * The listeners hear of every subscription bought, including those made through subscribe,
     * until they are removed.
     */
    void addListener(SubscriptionPresentationListener listener);

    void removeListener(SubscriptionPresentationListener listener);

    /**
     * Calls the consumer back once if a subscription was bought since it last asked.
     */
    void beNotifiedFromPreviousSubscription(SubscriptionConsumer consumer);

    /**
     * The products of the title that are sold as subscriptions are handed to the callback.
     */
    void retrieveSubscriptionProducts(@NonNull String titleId, @NonNull Callback<List<Product>> callback);

    /**
     * Buys the subscription; the listeners, then the given listener, hear of the outcome.
     */
    void subscribe(@NonNull Activity activity, @NonNull Product product, @NonNull KioskKitPurchaseListener listener);
}
