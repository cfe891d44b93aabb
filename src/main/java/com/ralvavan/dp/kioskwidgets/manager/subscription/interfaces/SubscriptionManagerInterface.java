package com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;

import java.util.List;

/**
 * The subscriptions of the kiosk's screens.
 */
public interface SubscriptionManagerInterface {

    /**
     * Must be set before any other call, since products and receipts go through it.
     */
    void setSubscriptionService(SubscriptionServiceInterface subscriptionService);

    /**
     * Only the application context of the given one is kept.
     */
    void initialize(Context context);

    /**
     * The products and the service's error reach the callback unchanged.
     */
    void retrieveSubscriptionProducts(@NonNull String titleId, @NonNull Callback<List<Product>> callback);

    /**
     * Buys the subscription in the in-app store; the listener hears of it once the server has
     * given the title's rights and the user's rights have been asked again.
     */
    void subscribe(@NonNull Activity activity, @NonNull Product product, @NonNull KioskKitPurchaseListener listener);
}
