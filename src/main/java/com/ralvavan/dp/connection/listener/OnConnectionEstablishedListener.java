package com.ralvavan.dp.connection.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Listener to check if the connection has retrieved successfully all informations from stitchkitservice.
 */
public interface OnConnectionEstablishedListener {

    /**
     * Callback when the first connection is done and all data are initialised
     *
     * @param error the connection error. if null, the first connection went well.
     */
    void onConnectionEtablished(ConnectionError error);
}
