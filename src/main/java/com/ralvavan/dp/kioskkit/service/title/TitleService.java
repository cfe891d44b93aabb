/*
 * Looks up titles, and the issue ids of a title, through the kiosk server's catalog requests. The
 * single lookup and the issue-id list call the catalog request manager directly. The two title
 * list lookups build a parameter map and share a private method that adds paging and converts each
 * returned map into a Title. Every answer reaches the caller's callback with the server's flags
 * and error, and a null item list stays null.
 */
package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.manager.CatalogRequestManager;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title service over the kiosk server's requests.
 */
public class TitleService implements TitleServiceInterface {

    protected final ConnectionManager _connectionManager;

    public TitleService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    @Override
    public void retrieveTitleByBundleID(@NonNull String bundleId, int flags, @NonNull final Callback<Title> callback) {
        // The title is fetched by its bundle id; a null item gives the caller a null Title.
        new CatalogRequestManager(_connectionManager).getItem(CCService.TITLE_GET, bundleId, flags, new Callback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> item, int flags, @NonNull ConnectionError error) {
                callback.callback(item != null ? new Title(item) : null, flags, error);
            }
        });
    }

    @Override
    public void retrieveTitlesWithPurchases(int flags, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        // A fresh empty map is passed because retrieveTitles writes limit and offset into it.
        retrieveTitles(CCService.TITLE_GET_WITH_PURCHASES, new HashMap<String, Object>(), flags, limit, offset, callback);
    }

    @Override
    public void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIds, int flags, boolean withPurchasesOnly, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The ids are copied into a new list, and withPurchasesOnly is sent as a boolean for the
        // server to filter on.
        parameters.put("ids", new ArrayList<>(bundleIds));
        parameters.put("withPurchasesOnly", withPurchasesOnly);
        retrieveTitles(CCService.TITLE_GET_BY_BUNDLE_IDS, parameters, flags, limit, offset, callback);
    }

    @Override
    public void retrieveTitleIssueIds(@NonNull String titleId, int limit, int flags, @NonNull final Callback<List<String>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", titleId);
        // Unlike the title lists, limit is sent here whatever its value, zero or negative
        // included.
        parameters.put("limit", limit);
        new CatalogRequestManager(_connectionManager).getItems(CCService.TITLE_ISSUES, "issues", parameters, flags, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                List<String> issueIds = null;
                if (items != null) {
                    issueIds = new ArrayList<>();
                    for (HashMap<String, Object> item : items) {
                        // Only the "id" entry of each issue map is kept; an item without one adds
                        // null rather than being skipped, so the list length matches the item
                        // count.
                        issueIds.add(CollectionsUtils.optStringFromMap(item, "id", null));
                    }
                }
                callback.callback(issueIds, flags, error);
            }
        });
    }

    /**
     * Writes limit and offset into the map it is given, so each call needs a map of its own.
     */
    private void retrieveTitles(CCService service, Map<String, Object> parameters, int flags, int limit, int offset, @NonNull final Callback<List<Title>> callback) {
        // A limit or offset of zero or less is left out of the request: limit -1 sends no limit at
        // all, and limit 20 with offset 0 sends only "limit" = 20.
        if (limit > 0) {
            parameters.put("limit", limit);
        }
        if (offset > 0) {
            parameters.put("offset", offset);
        }
        // The items are read from the "titles" key of the answer.
        new CatalogRequestManager(_connectionManager).getItems(service, "titles", parameters, flags, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                List<Title> titles = null;
                if (items != null) {
                    titles = new ArrayList<>();
                    for (HashMap<String, Object> item : items) {
                        titles.add(new Title(item));
                    }
                }
                callback.callback(titles, flags, error);
            }
        });
    }
}
