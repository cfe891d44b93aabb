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
import java.util.HashMap;
import java.util.Map;

/**
 * The user's account and rights on the kiosk server: linking the device to an account (by
 * login and password or by an identity provider's SAML response), creating an account, resetting
 * its password, what the user has acquired, and vouchers that grant issues.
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
                // Built here rather than in advance, so the envelope is made at send time, after
                // any session has been opened.
                Map<String, Object> serviceData = getDefaultDataMap(CCService.USER_RIGHTS);
                serviceData.put("data", encodeStringWithInfo(getDefaultDataToEncrypt()));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // Answers from the cache and from the network both replace the rights. A missing
                // list gives an empty set, so an answer without "issueIds" clears the acquired
                // issues.
                _connectionManager.getUserData().setRights(
                        CollectionsUtils.optStringListFromMap(response, "issueIds", new ArrayList<String>()),
                        CollectionsUtils.optStringListFromMap(response, "titleIds", new ArrayList<String>()));
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                // The rights kept before stay unchanged on error.
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // The core URL is read when the method is called, not when the request is sent.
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
                // A missing "issueId" gives null together with NO_ERROR.
                listener.onVoucherFinished(CollectionsUtils.optStringFromMap(response, "issueId", null), ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                // On error the listener always gets a null issue id.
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

    /**
     * Links this device to the account of the login; the callback gets the account's encrypted
     * mail.
     */
    public void linkDevice(@NonNull String login, @NonNull String password, @NonNull Callback<String> callback) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("login", login);
        fields.put("password", password);
        // The login and password join the default data before it is encoded into "data", not as
        // plain envelope fields.
        sendAccountRequest(CCService.ACCOUNT_LINK, fields, "cryptedMail", callback);
    }

    /**
     * Links this device to the account that the identity provider's SAML response names; the
     * callback gets the account's encrypted mail.
     */
    public void linkDeviceWithSamlResponse(@NonNull String samlResponse, @NonNull Callback<String> callback) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("samlResponse", samlResponse);
        sendAccountRequest(CCService.ACCOUNT_LINK_SAML, fields, "cryptedMail", callback);
    }

    public void unlinkDevice(@NonNull Callback<String> callback) {
        // No fields and no answer key, so the callback's data is always null.
        sendAccountRequest(CCService.ACCOUNT_UNLINK, new HashMap<String, Object>(), null, callback);
    }

    /**
     * Creates an account; the parameters are the account's further informations.
     */
    public void createAccount(@NonNull String mail, @NonNull String password, @NonNull Map<String, Object> parameters, boolean sendMail, @NonNull Callback<String> callback) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("mail", mail);
        fields.put("password", password);
        // A nested map, serialized with the rest by Gson at send time.
        fields.put("parameters", parameters);
        fields.put("sendMail", sendMail);
        sendAccountRequest(CCService.ACCOUNT_CREATE, fields, null, callback);
    }

    /**
     * Asks the server to mail the account of this address a way to set a new password.
     */
    public void resetPassword(@NonNull String mail, @NonNull Callback<String> callback) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("mail", mail);
        sendAccountRequest(CCService.ACCOUNT_RESET_PASSWORD, fields, null, callback);
    }

    /**
     * Sends an account service with the fields added to the user's data (network only); the
     * callback gets the answer's value of the key, if any.
     */
    private void sendAccountRequest(@NonNull final CCService service, @NonNull final Map<String, Object> fields, final String answerKey, @NonNull final Callback<String> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                // Fields with the same name as a default entry replace it.
                requestData.putAll(fields);
                Map<String, Object> serviceData = getDefaultDataMap(service);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // Without an answer key the data is null even on success.
                callback.callback(answerKey != null ? CollectionsUtils.optStringFromMap(response, answerKey, null) : null, flags, ConnectionError.NO_ERROR);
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
                .setDebugName(service.getService())
                .setSessionRequired(true)
                .setFlags(2)
                .build());
    }
}
