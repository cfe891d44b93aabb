package com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;

/**
 * The subscriptions of the kiosk's screens.
 */
public interface SubscriptionManagerInterface {

    void setSubscriptionService(SubscriptionServiceInterface subscriptionService);

    void initialize(Context context);
}
