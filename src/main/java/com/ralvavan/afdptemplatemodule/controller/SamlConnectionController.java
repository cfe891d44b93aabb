/*
 * Builds a SAML 2.0 AuthnRequest and turns it into the provider's log-in URL with a SAMLRequest
 * query parameter. After log-in, connect() hands the provider's response to the account service to
 * link the device. Both methods answer only through their listener. The provider URL is the static
 * override when set, else the string resource.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * SAML log-in of the kiosk: the web view opens the identity provider (R.string.saml_identity_provider_url)
 * with an authentication request of the application; the provider sends its answer to the kiosk
 * server's return address (the core services' "/saml"), whose page shows the SAML response, which
 * the kiosk server then links to an account.
 */
public class SamlConnectionController implements SamlConnectionControllerInterface {

    /**
     * Static, so a single override applies to every instance.
     */
    private static String sIdentityProviderUrl;

    private final Context _context;

    public SamlConnectionController(Context context) {
        _context = context.getApplicationContext();
    }

    /**
     * Points the app at another identity provider (tests, start runner); null goes back to the
     * R.string.saml_identity_provider_url resource.
     */
    public static void setIdentityProviderUrl(String identityProviderUrl) {
        sIdentityProviderUrl = identityProviderUrl;
    }

    public static String getIdentityProviderUrl(Context context) {
        return sIdentityProviderUrl != null ? sIdentityProviderUrl : context.getString(R.string.saml_identity_provider_url);
    }

    @Override
    public void getDataToInitiateConnection(SamlConnectionControllerListener listener) {
        KioskKitController kioskKitController = KioskKitController.getInstance(_context);
        IdentityProviderData identityProvider = kioskKitController.getIdentityProviderData();
        // Without an initialized kit, identity provider data and its entity id, nothing is built
        // and the listener gets a null URL.
        if (!kioskKitController.isKioskKitControllerInitialized() || identityProvider == null || identityProvider.getEntityId() == null) {
            listener.onDataReceived(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.MissingInitializationError));
            return;
        }
        Certificate certificate = ConnectionManager.getInstance(_context).getCertificate();
        String identityProviderUrl = getIdentityProviderUrl(_context);
        // The ID is "_" plus a fresh random UUID, so each call's request differs. The consumer
        // address is the certificate's core URL with "/saml" appended. The issuer is the bundle id
        // of the first application detail entry.
        String request = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\""
                + " Destination=\"" + identityProviderUrl + "\""
                + " AssertionConsumerServiceURL=\"" + certificate.getCoreUrl() + "/saml\">"
                + "<saml:Issuer>" + certificate.getApplicationDetailInfo().get(0).getBundleId() + "</saml:Issuer>"
                + "</samlp:AuthnRequest>";
        try {
            // UTF-8 bytes are Base64-encoded on one line (NO_WRAP), then URL-encoded so '+', '/'
            // and '=' survive in the query. For example, "ab==" becomes "ab%3D%3D".
            String encoded = URLEncoder.encode(Base64.encodeToString(request.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
            // Uses '&' when the provider URL already has a '?', so a URL ending in "?x=1" gets
            // "&SAMLRequest=…" and keeps its query.
            listener.onDataReceived(identityProviderUrl + (identityProviderUrl.contains("?") ? "&" : "?") + "SAMLRequest=" + encoded, ConnectionError.NO_ERROR);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void connect(String samlResponse, final AccountConnectionControllerListener listener) {
        // A null or empty response fails at once with MissingFieldsError, and no server call is
        // made.
        if (TextUtils.isEmpty(samlResponse)) {
            listener.onConnectionFailed(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.MissingFieldsError));
            return;
        }
        // The response is trimmed of surrounding whitespace, and ConnectionError.isSuccess picks
        // which of the listener's two callbacks runs.
        StoreKit.getInstance().getKioskKitServiceFactory().getAccountService().linkDeviceWithSamlResponse(samlResponse.trim(), new OnAccountLinkedListener() {
            @Override
            public void onAccountLinked(ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    listener.onConnectionSucceeded(error);
                } else {
                    listener.onConnectionFailed(error);
                }
            }
        });
    }
}
