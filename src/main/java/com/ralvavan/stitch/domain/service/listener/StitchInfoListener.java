/*
 * Callback contract for StitchInfo lookups: one method returns a list of StitchInfo and the other
 * a single one, each with a configuration map and a ConnectionError.
 */
package com.ralvavan.stitch.domain.service.listener;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Callback to retrieve {@link com.ralvavan.stitch.domain.model.info.StitchInfo}
 */
public interface StitchInfoListener {

    void onStitchInfoListRetrieved(List<StitchInfo> stitchInfoList, Map<String, Object> configMap, ConnectionError error);

    void onStitchInfoRetrieved(StitchInfo stitchInfo, Map<String, Object> configMap, ConnectionError error);
}
