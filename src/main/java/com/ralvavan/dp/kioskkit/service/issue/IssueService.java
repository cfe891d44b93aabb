/*
 * Turns the kiosk server's catalog and purchase answers into issue models for callers. Each method
 * builds a new request manager over the connection manager field and sends the request. Its
 * anonymous callback then converts the raw maps into Issue or Product objects and hands them to
 * the caller's callback, with the server's flags and error unchanged. The two list lookups put
 * their arguments into a parameter map and share one private method that asks for the "issues"
 * items of the chosen service. Receipt validation is passed straight through with no conversion.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.manager.CatalogRequestManager;
import com.ralvavan.dp.connection.request.manager.PurchaseRequestManager;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issue service over the kiosk server's requests.
 */
public class IssueService implements IssueServiceInterface {

    protected final ConnectionManager _connectionManager;

    public IssueService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    @Override
    public void retrieveIssue(@NonNull String issueId, int flags, @NonNull final Callback<Issue> callback) {
        // The item map is wrapped in an Issue only when the server returned one, so a null item,
        // for example on error, reaches the caller as null together with the error.
        new CatalogRequestManager(_connectionManager).getItem(CCService.ISSUE_GET, issueId, flags, new Callback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> item, int flags, @NonNull ConnectionError error) {
                callback.callback(item != null ? new Issue(item) : null, flags, error);
            }
        });
    }

    @Override
    public void retrieveIssueProduct(@NonNull String issueId, @NonNull final Callback<Product> callback) {
        new PurchaseRequestManager(_connectionManager).getProducts(issueId, 2, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> products, int flags, @NonNull ConnectionError error) {
                // Only the first product is used: for a list of three products the caller gets a
                // Product built from index 0, and a null or empty list gives null.
                callback.callback(products != null && !products.isEmpty() ? new Product(products.get(0)) : null, flags, error);
            }
        });
    }

    @Override
    public void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback) {
        // The caller's callback goes to the request manager as it is, so it receives the server's
        // answer directly.
        new PurchaseRequestManager(_connectionManager).validateReceipt(transactionData, callback);
    }

    @Override
    public void retrieveIssues(@NonNull List<String> issueIds, int flags, @NonNull Callback<List<Issue>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The ids are copied into a new ArrayList, so later changes to the caller's list do not
        // alter the request parameters.
        parameters.put("ids", new ArrayList<>(issueIds));
        retrieveIssues(CCService.ISSUE_GET_BY_IDS, parameters, flags, callback);
    }

    @Override
    public void retrievePurchasedIssues(int flags, int limit, int offset, @NonNull PurchasedIssueFilter filter, @NonNull PurchasedIssueOrder order,
                                        @NonNull Callback<List<Issue>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("limit", limit);
        parameters.put("offset", offset);
        parameters.put("titleIds", new ArrayList<>(filter.getTitleIds()));
        // The order column is sent as the enum constant's name, and the direction as a boolean.
        parameters.put("orderColumn", order.getColumn().name());
        parameters.put("ascending", order.isAscending());
        retrieveIssues(CCService.ISSUE_GET_PURCHASED, parameters, flags, callback);
    }

    /**
     * Shared by both list lookups: asks the given service for the items under the "issues" key and
     * keeps the server's order when converting each map into an Issue.
     */
    private void retrieveIssues(CCService service, Map<String, Object> parameters, int flags, @NonNull final Callback<List<Issue>> callback) {
        new CatalogRequestManager(_connectionManager).getItems(service, "issues", parameters, flags, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                List<Issue> issues = null;
                // A null list stays null for the caller, while an empty one becomes an empty list,
                // so a failed answer can be told apart from an empty one.
                if (items != null) {
                    issues = new ArrayList<>();
                    for (HashMap<String, Object> item : items) {
                        issues.add(new Issue(item));
                    }
                }
                // The inner flags parameter shadows the outer one, so the caller gets the flags of
                // the answer, not the ones it sent.
                callback.callback(issues, flags, error);
            }
        });
    }
}
