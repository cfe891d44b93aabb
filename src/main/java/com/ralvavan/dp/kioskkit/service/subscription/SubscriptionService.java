package com.ralvavan.dp.kioskkit.service.subscription;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;

/**
 * Subscription service over the kiosk server's requests.
 */
public class SubscriptionService implements SubscriptionServiceInterface {

    protected final ConnectionManager _connectionManager;

    public SubscriptionService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }
}
