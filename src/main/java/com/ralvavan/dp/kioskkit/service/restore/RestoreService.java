package com.ralvavan.dp.kioskkit.service.restore;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;

/**
 * Restore service over the kiosk server's requests.
 */
public class RestoreService implements RestoreServiceInterface {

    protected final ConnectionManager _connectionManager;

    public RestoreService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }
}
