package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Single elements of the kiosk's catalogue (issue, title, category) by their id.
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
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("id", id);
                Map<String, Object> serviceData = getDefaultDataMap(service);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.callback(CollectionsUtils.optHashMapFromMap(response, "item", null), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setCacheKey(join(service.getPattern(), service.getService(), id))
                .setSessionRequired(true)
                .setFlags(flags)
                .build());
    }

    /**
     * The ids of a category's issues, newest first, at most limit of them.
     */
    public void getCategoryIssueIds(@NonNull final String categoryId, final int limit, int flags,
                                    @NonNull final Callback<List<String>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("id", categoryId);
                requestData.put("limit", limit);
                Map<String, Object> serviceData = getDefaultDataMap(CCService.CATEGORY_ISSUES);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.callback(CollectionsUtils.optStringListFromMap(response, "issueIds", new ArrayList<String>()), flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setCacheKey(join(CCService.CATEGORY_ISSUES.getPattern(), CCService.CATEGORY_ISSUES.getService(), categoryId, limit))
                .setSessionRequired(true)
                .setFlags(flags)
                .build());
    }
}
