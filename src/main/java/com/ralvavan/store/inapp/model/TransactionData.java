package com.ralvavan.store.inapp.model;

/**
 * A purchase transaction of the in-app store: the product bought and the store's receipt that
 * proves it, which the kiosk server checks before it gives the rights.
 */
public class TransactionData {

    private final String _productId;
    /**
     * The store's order id of the purchase.
     */
    private final String _transactionId;
    /**
     * The store's token for the purchase; consumeIfConsumable hands it to the store to consume the
     * item.
     */
    private final String _purchaseToken;
    private final String _receipt;
    private final String _signature;
    /**
     * True for purchases made or listed as subscriptions, which consumeIfConsumable never
     * consumes.
     */
    private final boolean _subscription;

    /**
     * @param receipt   the store's signed receipt (JSON text)
     * @param signature the store's signature of the receipt
     */
    public TransactionData(String productId, String transactionId, String purchaseToken, String receipt, String signature,
                           boolean subscription) {
        _productId = productId;
        _transactionId = transactionId;
        _purchaseToken = purchaseToken;
        _receipt = receipt;
        _signature = signature;
        _subscription = subscription;
    }

    public String getProductId() {
        return _productId;
    }

    public String getTransactionId() {
        return _transactionId;
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public String getReceipt() {
        return _receipt;
    }

    public String getSignature() {
        return _signature;
    }

    public boolean isSubscription() {
        return _subscription;
    }
}
