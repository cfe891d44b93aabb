package com.ralvavan.dp.kioskkit.listener.subscription;

/**
 * Outcome of a subscription purchase.
 */
public enum PurchaseCallbackType {
    /**
     * The only two outcomes a purchase callback reports.
     */
    SUCCESS,
    FAILED
}
