package com.ralvavan.dp.connection.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for navigation menu items. The list is untyped because it can mix categories and
 * issues, so callers must check each element's type before casting.
 */
public interface NavigationMenuListener {

    /**
     * Called when menus are retrieved
     * @param items the {@link List} of {@link com.ralvavan.dp.connection.model.CategoryInfo} or {@link com.ralvavan.dp.connection.model.IssueInfo}
     * @param total the total of the menu
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onNavigationMenuRetrieved(List<?> items, int total, ConnectionError connectionError);
}
