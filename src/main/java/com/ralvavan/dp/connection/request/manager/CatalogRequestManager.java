package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Elements of the kiosk's catalogue (issue, title, category): one by its id, or lists (by ids, or
 * the user's purchases page by page).
 */
public class CatalogRequestManager extends RequestManager {

    public CatalogRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * The answer's "item" map is handed on; null when the server has none.
     */
    public void getItem(@NonNull final CCService service, @NonNull final String id, int flags,
                        @NonNull final Callback<Map<String, Object>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // The id goes in the encoded data. It is also part of the cache key below, so two
                // services asked for the same id keep separate entries.
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("id", id);
                Map<String, Object> serviceData = getDefaultDataMap(service);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // The map under "item" or null. A null item therefore comes with NO_ERROR, so a
                // caller must check both.
                callback.callback(CollectionsUtils.optHashMapFromMap(response, "item", null), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // Not keyed per user, unlike getItems: a single item's answer is cached the same for every
        // user.
        add(controller, join(service.getPattern(), service.getService(), id), flags);
    }

    /**
     * The answer's list under listKey is handed on (null when the server has none), with the flag
     * 0x20000 added when the server has more to load. The answers depend on the user, so they are
     * cached per user.
     *
     * @param parameters the request's own fields (ids, limit, offset...)
     */
    public void getItems(@NonNull final CCService service, @NonNull final String listKey, @NonNull final Map<String, Object> parameters,
                         int flags, @NonNull final Callback<List<HashMap<String, Object>>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                // Copied over the default fields, so a parameter named like a default field
                // replaces it.
                requestData.putAll(parameters);
                Map<String, Object> serviceData = getDefaultDataMap(service);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // A missing "moreToLoad" counts as false. flags is this method's own copy, so the
                // added bit reaches only this callback.
                if (CollectionsUtils.optBooleanFromMap(response, "moreToLoad", false)) {
                    flags |= 0x20000;
                }
                callback.callback(CollectionsUtils.optHashMapListFromMap(response, listKey, null), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // sorted, so the same parameters always give the same key
        add(controller, getUserCacheKey(join(service.getPattern(), service.getService(), new TreeMap<String, Object>(parameters))), flags);
    }

    /**
     * Sends a catalogue request (session required) whose answer is cached under the key.
     */
    private void add(CCDictRequestBuilder.Controller controller, String cacheKey, int flags) {
        // The caller's flags are passed on unchanged. The handshake and stitch requests always use
        // 2.
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .build());
    }
}
