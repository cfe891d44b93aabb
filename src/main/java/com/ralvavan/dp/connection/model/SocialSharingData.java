package com.ralvavan.dp.connection.model;

import android.support.annotation.Nullable;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * Sharing settings of the application, as the server's certificate gives them: whether the app
 * and its issues may be shared, and the app's store page for each store.
 */
public class SocialSharingData {

    public enum ApplicationType {
        GOOGLE,
        AMAZON
    }

    private final boolean _applicationSharingEnabled;
    private final boolean _issueSharingEnabled;
    private final Map<String, Object> _applicationUrls;

    /**
     * @param sharing the "socialSharing" object of the certificate; null gives sharing disabled
     */
    public SocialSharingData(@Nullable Map<String, Object> sharing) {
        // A missing flag counts as disabled, like a missing "socialSharing" object.
        _applicationSharingEnabled = CollectionsUtils.optBooleanFromMap(sharing, "applicationSharingEnabled", false);
        _issueSharingEnabled = CollectionsUtils.optBooleanFromMap(sharing, "issueSharingEnabled", false);
        // Holds the store URLs keyed by store name, as the server sends them.
        _applicationUrls = CollectionsUtils.optHashMapFromMap(sharing, "applicationUrls", null);
    }

    public boolean isApplicationSharingEnabled() {
        return _applicationSharingEnabled;
    }

    public boolean isIssueSharingEnabled() {
        return _issueSharingEnabled;
    }

    @Nullable
    public String getApplicationUrl(ApplicationType applicationType) {
        // The key looked up is the enum name, "GOOGLE" or "AMAZON", so renaming a constant changes
        // which URL is read.
        return CollectionsUtils.optStringFromMap(_applicationUrls, applicationType.name(), null);
    }
}
