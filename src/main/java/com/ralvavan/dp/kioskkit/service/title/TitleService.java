package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.manager.CatalogRequestManager;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Map;

/**
 * Title service over the kiosk server's requests.
 */
public class TitleService implements TitleServiceInterface {

    protected final ConnectionManager _connectionManager;

    public TitleService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    @Override
    public void retrieveTitleByBundleID(@NonNull String bundleId, int flags, @NonNull final Callback<Title> callback) {
        new CatalogRequestManager(_connectionManager).getItem(CCService.TITLE_GET, bundleId, flags, new Callback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> item, int flags, @NonNull ConnectionError error) {
                callback.callback(item != null ? new Title(item) : null, flags, error);
            }
        });
    }
}
