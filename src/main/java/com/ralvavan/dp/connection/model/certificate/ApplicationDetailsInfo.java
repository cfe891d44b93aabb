package com.ralvavan.dp.connection.model.certificate;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * One application entry of the server's certificate: the bundle id the server knows the app by
 * (sent as "appCertificate") and its licence type.
 */
public class ApplicationDetailsInfo {

    private final String _bundleId;
    private final String _licenceType;

    public ApplicationDetailsInfo(Map<String, Object> details) {
        // Either field is null when the entry lacks it. Certificate then drops the entry unless
        // its licence list contains null.
        _bundleId = CollectionsUtils.optStringFromMap(details, "bundleId", null);
        _licenceType = CollectionsUtils.optStringFromMap(details, "licenceType", null);
    }

    public String getBundleId() {
        return _bundleId;
    }

    public String getLicenceType() {
        return _licenceType;
    }
}
