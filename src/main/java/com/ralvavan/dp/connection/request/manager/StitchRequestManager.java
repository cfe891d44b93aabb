package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Store fronts ("stitches") of the kiosk server.
 */
public class StitchRequestManager extends RequestManager {

    public StitchRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * The answer holds the store front ("stitch") and its settings ("config").
     */
    public void getStitch(@NonNull final String stitchKey, @NonNull final String locale, @NonNull final StitchInfoListener listener) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("key", stitchKey);
                requestData.put("locale", locale);
                Map<String, Object> serviceData = getDefaultDataMap(CCService.STITCH_GET);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.onStitchInfoRetrieved(new StitchInfo(CollectionsUtils.optHashMapFromMap(response, "stitch", null)),
                        CollectionsUtils.optHashMapFromMap(response, "config", new HashMap<String, Object>()), ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                listener.onStitchInfoRetrieved(null, null, connectionError);
            }
        };

        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("getStitch", stitchKey, locale))
                .setSessionRequired(true)
                .setFlags(2)
                .build());
    }
}
