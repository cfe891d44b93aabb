package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.store.inapp.model.TransactionData;

/**
 * The kiosk's issues: lists, details, sources, purchases.
 */
public interface IssueServiceInterface {

    void retrieveIssue(@NonNull String issueId, int flags, @NonNull Callback<Issue> callback);

    /**
     * The store product that sells the issue; null when the issue is not for sale.
     */
    void retrieveIssueProduct(@NonNull String issueId, @NonNull Callback<Product> callback);

    /**
     * Sends the store receipt of a bought issue to the server, which gives the issue's rights.
     */
    void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback);
}
