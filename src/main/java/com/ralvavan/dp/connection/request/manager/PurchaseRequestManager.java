/*
 * Sends the two purchase requests to the certificate's core URL, both marked as needing a session.
 * In each, the controller's buildData encodes the request fields, together with the default ones,
 * into the data field, and the callbacks answer the caller once. getProducts passes the caller's
 * flags through and sets a cache key built from the service and the item id, so answers are keyed
 * per item rather than per user. validateReceipt uses fixed flags and no cache key, only a debug
 * name that carries the product id. On failure, both run handleError and then give the callback
 * null.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases on the kiosk server: the store products of an issue or a title, and the store
 * receipts the server checks before it gives the rights they pay for.
 */
public class PurchaseRequestManager extends RequestManager {

    public PurchaseRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * The products that sell an item: the issue's own product, or the subscriptions of a title.
     */
    public void getProducts(@NonNull final String itemId, int flags, @NonNull final Callback<List<HashMap<String, Object>>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                // The item id is the only field added for this request.
                requestData.put("itemId", itemId);
                Map<String, Object> serviceData = getDefaultDataMap(CCService.PURCHASE_PRODUCTS);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // A missing products list becomes an empty list, so on success the callback never
                // gets null; null comes only together with an error.
                callback.callback(CollectionsUtils.optHashMapListFromMap(response, "products", new ArrayList<HashMap<String, Object>>()),
                        flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // The key joins the service's pattern and name with the item id, so the same itemId gives
        // the same key whoever the user is; getUserCacheKey is not applied.
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setCacheKey(join(CCService.PURCHASE_PRODUCTS.getPattern(), CCService.PURCHASE_PRODUCTS.getService(), itemId))
                .setSessionRequired(true)
                .setFlags(flags)
                .build());
    }

    /**
     * Sends a store receipt; the server gives the rights it pays for, unless the receipt is not
     * valid or was already used.
     */
    public void validateReceipt(@NonNull final TransactionData transactionData, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // The product id, receipt and signature are read from the store transaction and
                // sent encoded together in one data string.
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("productId", transactionData.getProductId());
                requestData.put("receipt", transactionData.getReceipt());
                requestData.put("signature", transactionData.getSignature());
                Map<String, Object> serviceData = getDefaultDataMap(CCService.PURCHASE_VALIDATE_RECEIPT);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // Any answer without error counts as success; its content is not read.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // Flags are fixed at 2 rather than taken from the caller, and no cache key is set; the
        // product id in the debug name tells calls apart.
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("validateReceipt", transactionData.getProductId()))
                .setSessionRequired(true)
                .setFlags(2)
                .build());
    }
}
