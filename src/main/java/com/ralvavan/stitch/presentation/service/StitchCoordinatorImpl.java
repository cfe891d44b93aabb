package com.ralvavan.stitch.presentation.service;

import android.content.Context;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.ServiceLocator;

import java.util.List;
import java.util.Map;

/**
 * Finds the store fronts through the StitchService registered in the ServiceLocator.
 */
public class StitchCoordinatorImpl implements StitchCoordinatorInterface {

    public StitchCoordinatorImpl(Context context) {
    }

    @Override
    public void getStitchWithKey(String key, final StitchCoordinatorListener listener) {
        ServiceLocator.getInstance().getService(StitchService.class).getLocalizedStitchWithKey(key, new StitchInfoListener() {
            @Override
            public void onStitchInfoListRetrieved(List<StitchInfo> stitchInfoList, Map<String, Object> configMap, ConnectionError error) {
            }

            @Override
            public void onStitchInfoRetrieved(StitchInfo stitchInfo, Map<String, Object> configMap, ConnectionError error) {
                listener.onStitchRetrieved(stitchInfo != null ? new Stitch(stitchInfo) : null, error);
            }
        });
    }
}
