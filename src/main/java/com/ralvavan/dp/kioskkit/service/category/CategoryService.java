/*
 * Fetches categories, their sub-categories, titles and issue ids from the catalog, and turns the
 * raw maps into kit models. Every method builds a fresh CatalogRequestManager over the connection
 * manager, and passes the flags and error it gets back to the caller unchanged. When the request
 * gives no data (null), the caller gets null rather than an empty list, so null means no answer,
 * while an empty list means an answer with no items. The class holds no state beyond the
 * connection manager.
 */
package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.manager.CatalogRequestManager;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Category service over the kiosk server's requests.
 */
public class CategoryService implements CategoryServiceInterface {

    protected final ConnectionManager _connectionManager;

    public CategoryService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    @Override
    public void retrieveCategory(@NonNull String categoryId, int flags, @NonNull final Callback<Category> callback) {
        // A null item gives a null Category, with the request's error passed along beside it.
        new CatalogRequestManager(_connectionManager).getItem(CCService.CATEGORY_GET, categoryId, flags, new Callback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> item, int flags, @NonNull ConnectionError error) {
                callback.callback(item != null ? new Category(item) : null, flags, error);
            }
        });
    }

    @Override
    public void retrieveCategoryIssueIds(@NonNull String categoryId, int limit, int flags, @NonNull final Callback<List<String>> callback) {
        // Adds the limit to the id map; for example categoryId "c1" and limit 10 send {id: "c1",
        // limit: 10}.
        Map<String, Object> parameters = parameters(categoryId);
        parameters.put("limit", limit);
        new CatalogRequestManager(_connectionManager).getItems(CCService.CATEGORY_ISSUES, "issues", parameters, flags, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                // Stays null when the request gave no items, so the caller can tell a failed
                // request from an empty category.
                List<String> issueIds = null;
                if (items != null) {
                    issueIds = new ArrayList<String>();
                    for (HashMap<String, Object> item : items) {
                        // An item without an id adds null, so the list always has exactly one
                        // entry per item, in the server's order.
                        issueIds.add(CollectionsUtils.optStringFromMap(item, "id", null));
                    }
                }
                callback.callback(issueIds, flags, error);
            }
        });
    }

    @Override
    public void retrieveCategoryTitles(@NonNull String categoryId, int flags, @NonNull final Callback<List<Title>> callback) {
        new CatalogRequestManager(_connectionManager).getItems(CCService.CATEGORY_TITLES, "titles", parameters(categoryId), flags, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                // Same null-versus-empty rule as for the issue ids; each raw map becomes one
                // Title, in order.
                List<Title> titles = null;
                if (items != null) {
                    titles = new ArrayList<Title>();
                    for (HashMap<String, Object> item : items) {
                        titles.add(new Title(item));
                    }
                }
                callback.callback(titles, flags, error);
            }
        });
    }

    @Override
    public void retrieveSubCategories(@NonNull String categoryId, int flags, @NonNull final Callback<List<Category>> callback) {
        new CatalogRequestManager(_connectionManager).getItems(CCService.CATEGORY_SUB_CATEGORIES, "categories", parameters(categoryId), flags, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                // Each raw map becomes one Category, in the server's order; null items give a null
                // list.
                List<Category> categories = null;
                if (items != null) {
                    categories = new ArrayList<Category>();
                    for (HashMap<String, Object> item : items) {
                        categories.add(new Category(item));
                    }
                }
                callback.callback(categories, flags, error);
            }
        });
    }

    /**
     * Returns a new mutable map on each call, so that retrieveCategoryIssueIds can add its limit
     * without changing the map another call uses.
     */
    private static Map<String, Object> parameters(String categoryId) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", categoryId);
        return parameters;
    }
}
