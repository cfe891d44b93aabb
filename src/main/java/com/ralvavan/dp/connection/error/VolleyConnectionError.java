package com.ralvavan.dp.connection.error;

import com.android.volley.VolleyError;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Volley error built from a service {@link ConnectionError}, so an error made on the app side can
 * travel through Volley's delivery like a network failure.
 */
public class VolleyConnectionError extends VolleyError {

    public VolleyConnectionError(ConnectionError connectionError) {
        // Only the error's toString() is kept, as the message. The ConnectionError object itself
        // is not stored.
        super(connectionError.toString());
    }
}
