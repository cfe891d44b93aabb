package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;

/**
 * Category service over the kiosk server's requests.
 */
public class CategoryService implements CategoryServiceInterface {

    protected final ConnectionManager _connectionManager;

    public CategoryService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }
}
