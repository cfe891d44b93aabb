package com.ralvavan.dp.kioskkit.service.subscription.interfaces;

/**
 * Subscriptions to titles: products, purchases.
 */
public interface SubscriptionServiceInterface {
}
