/*
 * Runs the three handshake requests with the kiosk server. Each one uses an anonymous
 * CCDictRequestBuilder.Controller: its buildData fills the request body, and its onResponse or
 * onError reports to the caller's Callback once. getCertificate is the only request sent to the
 * configured server URL, and it stores the returned Certificate on the shared ConnectionManager.
 * openSession and registerDevice then take that certificate's core URL as their base, so both need
 * a successful getCertificate first. KioskKitController runs getCertificate and, only on success,
 * registerDevice.
 */
package com.ralvavan.dp.connection.request.manager;

import android.os.Build;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The start handshake with the kiosk server: the application's certificate, the session, the
 * device's registration.
 */
public class ApplicationRequestManager extends RequestManager {

    public ApplicationRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Asks the server at the configured address for the application's certificate and, when it
     * has an application entry of an accepted licence type, makes the connection initialized.
     */
    public void getCertificate(@NonNull final Callback<Certificate> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Sent before any certificate exists, so the envelope names the app by its
                // package and carries no encoded data.
                Map<String, Object> serviceData = new HashMap<String, Object>();
                serviceData.put("appCertificate", _connectionManager.getApplicationContext().getPackageName());
                // deviceId is filled with the market type id from ConnectionGlobals, not with an
                // id read from this device.
                serviceData.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
                serviceData.put("locale", Locale.getDefault().getLanguage());
                serviceData.put("country", Locale.getDefault().getCountry());
                serviceData.put("version", "10");
                // Pattern and service are put into the map by hand here, while the other requests
                // take them from getDefaultDataMap.
                serviceData.put("pattern", CCService.APPLICATION_CERTIFICATE.getPattern());
                serviceData.put("service", CCService.APPLICATION_CERTIFICATE.getService());
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // The certificate is read from the whole answer and checked against the
                // application licence type from ConnectionGlobals.
                Certificate certificate = new Certificate(response, ConnectionGlobals.APPLICATION_LICENCE_TYPE);
                if (!certificate.isValid()) {
                    // An invalid certificate is not stored and does not pass through handleError,
                    // unlike a transport failure; the caller gets null and the
                    // MissingAppCertificateError mapped by the connection manager.
                    callback.callback(null, flags, _connectionManager.getConnectionError(ConnectionError.ConnectionErrorType.MissingAppCertificateError.getConnectionError()));
                    return;
                }
                // Stored before the callback runs, so a caller that goes on to openSession or
                // registerDevice finds the core URL already in place.
                _connectionManager.setCertificate(certificate);
                callback.callback(certificate, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                // handleError runs before the caller hears of the failure.
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // The base URL comes from ConnectionGlobals and the application context, because no
        // certificate exists yet to supply a core URL; no session is required and no cache key is
        // set.
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(ConnectionGlobals.getServerUrl(_connectionManager.getApplicationContext()))
                .setController(controller)
                .setDebugName("getCertificate")
                .setFlags(2)
                .build());
    }

    /**
     * Opens a server session and keeps its token.
     */
    public void openSession(@NonNull final Callback<String> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> serviceData = getDefaultDataMap(CCService.SESSION_OPEN);
                // The default fields are encoded into the data string, beside the plain service
                // fields from getDefaultDataMap.
                serviceData.put("data", encodeStringWithInfo(getDefaultDataToEncrypt()));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // A missing token counts as a failure even though the request itself got an
                // answer.
                String token = CollectionsUtils.optStringFromMap(response, "token", null);
                if (token == null) {
                    // Routed through onError, so handleError runs and the callback gets null with
                    // NoSessionError, just as for a transport failure.
                    onError(flags, _connectionManager.getConnectionError(ConnectionError.ConnectionErrorType.NoSessionError.getConnectionError()));
                    return;
                }
                // The token is kept on the session manager before the caller is told.
                _connectionManager.getSessionManager().setToken(token);
                callback.callback(token, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // Uses the stored certificate's core URL, so getCertificate must have succeeded before
        // this call.
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName("openSession")
                .setFlags(2)
                .build());
    }

    /**
     * Registers this device (its ids and model) for the application.
     */
    public void registerDevice(@NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // The device's model and OS release are added to the default fields before
                // everything is encoded.
                Map<String, Object> requestData = getDefaultDataToEncrypt();
                requestData.put("model", Build.MODEL);
                requestData.put("osVersion", Build.VERSION.RELEASE);
                Map<String, Object> serviceData = getDefaultDataMap(CCService.DEVICE_REGISTER);
                serviceData.put("data", encodeStringWithInfo(requestData));
                return serviceData;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // Any answer without error counts as success; its content is not read.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };

        // Unlike openSession, this request is marked as needing a session.
        _connectionManager.add(new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(_connectionManager.getCertificate().getCoreUrl())
                .setController(controller)
                .setDebugName("registerDevice")
                .setSessionRequired(true)
                .setFlags(2)
                .build());
    }
}
