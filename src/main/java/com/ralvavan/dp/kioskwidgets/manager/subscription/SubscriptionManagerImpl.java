package com.ralvavan.dp.kioskwidgets.manager.subscription;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;

/**
 * The subscriptions of the kiosk's screens, over the kit's subscription service.
 */
public class SubscriptionManagerImpl implements SubscriptionManagerInterface {

    private SubscriptionServiceInterface _subscriptionService;

    private Context _context;

    @Override
    public void setSubscriptionService(SubscriptionServiceInterface subscriptionService) {
        _subscriptionService = subscriptionService;
    }

    @Override
    public void initialize(Context context) {
        _context = context.getApplicationContext();
    }
}
