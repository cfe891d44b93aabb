/*
 * Sits between the subscription screens and the subscription manager. Product lookups pass
 * straight through, while subscribe wraps the caller's purchase listener. Each outcome is first
 * broadcast to every registered presentation listener and, on success, counted for consumers that
 * catch up later. The manager must be set before either call, since both dereference it.
 */
package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.Occurrences;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation of the subscriptions (buying a subscription, being told of one).
 */
public class SubscriptionPresentation implements SubscriptionPresentationInterface {

    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    private SubscriptionManagerInterface _subscriptionManager;

    /**
     * Duplicate-free list of screens told of every purchase attempt's result, with the product and
     * its id.
     */
    private final List<SubscriptionPresentationListener> _listeners = new ArrayList<SubscriptionPresentationListener>();

    private final Occurrences _subscriptions = new Occurrences();

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        _issueManager = issueManager;
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        _titleManager = titleManager;
    }

    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        _subscriptionManager = subscriptionManager;
    }

    @Override
    public void addListener(SubscriptionPresentationListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    @Override
    public void removeListener(SubscriptionPresentationListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void beNotifiedFromPreviousSubscription(SubscriptionConsumer consumer) {
        // A consumer asking for the first time is only recorded. On each later ask, it is called
        // once only if a purchase completed since its previous ask.
        if (_subscriptions.missedSinceLastTime(consumer.getUniqueConsumerID())) {
            consumer.onNotifySubscriptionOccurred();
        }
    }

    @Override
    public void retrieveSubscriptionProducts(@NonNull String titleId, @NonNull Callback<List<Product>> callback) {
        _subscriptionManager.retrieveSubscriptionProducts(titleId, callback);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @NonNull final Product product, @NonNull final KioskKitPurchaseListener listener) {
        _subscriptionManager.subscribe(activity, product, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String itemId, String transactionId) {
                // Only a completed purchase is counted. The count rises before listeners run, so
                // beNotifiedFromPreviousSubscription reports the purchase to consumers that were
                // not listening.
                _subscriptions.occurred();
                notifyListeners(product, PurchaseCallbackType.SUCCESS);
                listener.onPurchaseCompleted(itemId, transactionId);
            }

            @Override
            public void onPurchaseFailed(String itemId, ConnectionError connectionError, boolean isPurchaseCancelled) {
                // Failures, cancellations included, reach the listeners as FAILED but are not
                // counted, so catching-up consumers never hear of them.
                notifyListeners(product, PurchaseCallbackType.FAILED);
                listener.onPurchaseFailed(itemId, connectionError, isPurchaseCancelled);
            }
        });
    }

    private void notifyListeners(Product product, PurchaseCallbackType type) {
        // Walks a copy, so listeners may unregister while being notified; each gets the product
        // object together with its product id.
        for (SubscriptionPresentationListener listener : new ArrayList<SubscriptionPresentationListener>(_listeners)) {
            listener.onSubscribe(product, product.getProductId(), type);
        }
    }
}
