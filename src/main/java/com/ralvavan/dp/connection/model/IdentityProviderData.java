package com.ralvavan.dp.connection.model;

import android.support.annotation.Nullable;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * The SAML identity provider the application logs users in with, when the certificate has one.
 */
public class IdentityProviderData {

    private final String _entityId;

    public IdentityProviderData(Map<String, Object> identityProvider) {
        // A provider without "entityId" still gives an object, with a null id; callers must test
        // it.
        _entityId = CollectionsUtils.optStringFromMap(identityProvider, "entityId", null);
    }

    @Nullable
    public String getEntityId() {
        return _entityId;
    }
}
