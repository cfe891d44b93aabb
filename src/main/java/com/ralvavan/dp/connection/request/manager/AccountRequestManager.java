package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * The user's rights on the kiosk server: what the user has acquired, and vouchers that grant
 * issues.
 */
public class AccountRequestManager extends RequestManager {

    public AccountRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Asks the server for the issues and titles the user has acquired and keeps them in the
     * user data.
     */
    public void updateUserRights(final int flags, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> serviceData = getDefaultDataMap(CCService.USER_RIGHTS);
                serviceData.put("data", encodeStringWithInfo(getDefaultDataToEncrypt()));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                _connectionManager.getUserData().setRights(
                        CollectionsUtils.optStringListFromMap(response, "issueIds", new ArrayList<String>()),
                        CollectionsUtils.optStringListFromMap(response, "titleIds", new ArrayList<String>()));
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setCacheKey(getUserCacheKey(join("updateUserRights")))
                .setSessionRequired(true)
                .setFlags(flags)
                .build());
    }

    /**
     * Redeems a voucher code; the listener gets the id of the issue it grants.
     */
    public void useVoucher(@NonNull final String voucherCode, @NonNull final VoucherListener listener) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("voucherCode", voucherCode);
                Map<String, Object> serviceData = getDefaultDataMap(CCService.VOUCHER_USE);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.onVoucherFinished(CollectionsUtils.optStringFromMap(response, "issueId", null), ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                listener.onVoucherFinished(null, connectionError);
            }
        };

        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName(join("useVoucher", voucherCode))
                .setSessionRequired(true)
                .setFlags(2)
                .build());
    }
}
