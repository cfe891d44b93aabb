/*
 * Fetches store fronts from the certificate's core URL through the private add helper, which sends
 * session-bound requests with fixed flags, the given debug name and no cache key. Both public
 * methods build their body through serviceData, which puts the request fields, encoded together
 * with the defaults, under data in the service's default map. Each call answers its
 * StitchInfoListener once. getStitch turns the answer into a StitchInfo with widgets, and
 * getLocalizedStitches into a list of StitchInfo without them. On failure, handleError runs and
 * the listener gets nulls with the error.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.StitchWidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store fronts ("stitches") of the kiosk server.
 */
public class StitchRequestManager extends RequestManager {

    public StitchRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * The answer holds the store front ("stitch") with its widgets and its settings ("config").
     */
    public void getStitch(@NonNull final String stitchKey, @NonNull final String locale, @NonNull final StitchInfoListener listener) {
        // The debug name joins the method name, the key and the locale.
        add(join("getStitch", stitchKey, locale), new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("key", stitchKey);
                requestData.put("locale", locale);
                // The key and locale travel encoded inside data, not as plain service fields.
                return serviceData(CCService.STITCH_GET, requestData);
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // A missing config becomes an empty map, while a missing stitch reaches stitchInfo
                // as null.
                listener.onStitchInfoRetrieved(stitchInfo(CollectionsUtils.optHashMapFromMap(response, "stitch", null)),
                        CollectionsUtils.optHashMapFromMap(response, "config", new HashMap<String, Object>()), ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                // On failure both the stitch and the config are null; on success the config is at
                // least an empty map.
                listener.onStitchInfoRetrieved(null, null, connectionError);
            }
        });
    }

    /**
     * The answer holds the store front of the key in each of its languages, without widgets.
     */
    public void getLocalizedStitches(@NonNull final String stitchKey, @NonNull final StitchInfoListener listener) {
        add(join("getLocalizedStitches", stitchKey), new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("key", stitchKey);
                return serviceData(CCService.STITCH_GET_LOCALIZED, requestData);
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<StitchInfo> stitchInfoList = new ArrayList<>();
                // A missing stitches list gives an empty list, so success always hands on a list,
                // possibly empty.
                for (HashMap<String, Object> stitch : CollectionsUtils.optHashMapListFromMap(response, "stitches", new ArrayList<HashMap<String, Object>>())) {
                    stitchInfoList.add(new StitchInfo(stitch));
                }
                // This answer carries no settings, so an empty config map is passed in their
                // place.
                listener.onStitchInfoListRetrieved(stitchInfoList, new HashMap<String, Object>(), ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                listener.onStitchInfoListRetrieved(null, null, connectionError);
            }
        });
    }

    /**
     * A store front and its widgets, read with the device's sizes.
     */
    private StitchInfo stitchInfo(Map<String, Object> stitch) {
        // StitchInfo reads the stitch's own fields; the widgets are built here and set on it
        // afterwards.
        StitchInfo stitchInfo = new StitchInfo(stitch);
        // A stitch without a widgets entry ends up with an empty widget list, not null.
        List<WidgetInfo> widgets = new ArrayList<>();
        for (HashMap<String, Object> widget : CollectionsUtils.optHashMapListFromMap(stitch, "widgets", new ArrayList<HashMap<String, Object>>())) {
            // Each widget is built from its raw map together with the application context.
            widgets.add(new StitchWidgetInfo(_connectionManager.getApplicationContext(), widget));
        }
        stitchInfo.setWidgetInfoList(widgets);
        return stitchInfo;
    }

    /**
     * Shared body builder for both stitch requests: the service's default map plus the encoded
     * request fields under data.
     */
    private Map<String, Object> serviceData(CCService service, Map<String, Object> requestData) {
        Map<String, Object> serviceData = getDefaultDataMap(service);
        serviceData.put("data", encodeStringWithInfo(requestData));
        return serviceData;
    }

    /**
     * Both stitch requests go through here, so they share base URL, session need and flags; with
     * no cache key set, the debug name is the only per-call label.
     */
    private void add(String debugName, CCDictRequestBuilder.Controller controller) {
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build());
    }
}
