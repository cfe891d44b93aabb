package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.manager.CatalogRequestManager;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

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
        new CatalogRequestManager(_connectionManager).getItem(CCService.CATEGORY_GET, categoryId, flags, new Callback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> item, int flags, @NonNull ConnectionError error) {
                callback.callback(item != null ? new Category(item) : null, flags, error);
            }
        });
    }

    @Override
    public void retrieveCategoryIssueIds(@NonNull String categoryId, int limit, int flags, @NonNull Callback<List<String>> callback) {
        new CatalogRequestManager(_connectionManager).getCategoryIssueIds(categoryId, limit, flags, callback);
    }
}
