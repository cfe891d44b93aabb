package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * Title service over the kiosk server's requests.
 */
public class TitleService implements TitleServiceInterface {

    protected final ConnectionManager _connectionManager;

    public TitleService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }
}
