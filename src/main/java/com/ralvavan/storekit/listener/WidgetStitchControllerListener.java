/*
 * Callback that receives a loaded list of Stitch entities together with the loading connection
 * error.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;

public interface WidgetStitchControllerListener {

    void stitchsLoaded(List<Stitch> stitches, ConnectionError connectionError);

}
