package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * The kiosk's issues: lists, details, sources, purchases.
 */
public interface IssueServiceInterface {

    /**
     * The issue of the id, or null when it can't be had, with the error of the request. The flags
     * go out with the request and come back with the answer, so callers should read the error as
     * well as the value.
     */
    void retrieveIssue(@NonNull String issueId, int flags, @NonNull Callback<Issue> callback);

    /**
     * The store product that sells the issue; null when the issue is not for sale.
     */
    void retrieveIssueProduct(@NonNull String issueId, @NonNull Callback<Product> callback);

    /**
     * Sends the store receipt of a bought issue to the server, which gives the issue's rights.
     */
    void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback);

    /**
     * The issues of the ids that the server knows, in no given order.
     */
    void retrieveIssues(@NonNull List<String> issueIds, int flags, @NonNull Callback<List<Issue>> callback);

    /**
     * One page of the issues the user holds; the flag 0x20000 of the answer tells there are more.
     */
    void retrievePurchasedIssues(int flags, int limit, int offset, @NonNull PurchasedIssueFilter filter, @NonNull PurchasedIssueOrder order,
                                 @NonNull Callback<List<Issue>> callback);
}
