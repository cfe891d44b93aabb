package com.ralvavan.dp.connection.model.certificate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application's configuration as the kiosk server hands it out at start: where the core
 * services are, which application entries the app may use, sharing and login settings.
 */
public class Certificate {

    private final String _coreUrl;
    private final List<ApplicationDetailsInfo> _applicationDetailInfo = new ArrayList<ApplicationDetailsInfo>();
    private final SocialSharingData _socialSharingData;
    private final IdentityProviderData _identityProviderData;

    /**
     * @param config       the server's answer
     * @param licenceTypes the licence types the app accepts: application entries of other types
     *                     are left out
     */
    @SuppressWarnings("unchecked")
    public Certificate(@NonNull Map<String, Object> config, @NonNull List<String> licenceTypes) {
        _coreUrl = CollectionsUtils.optStringFromMap(config, "coreUrl", null);
        // Items that are not maps are skipped. A missing list gives no entries, so isValid returns
        // false.
        for (Object details : CollectionsUtils.optListFromMap(config, "applicationDetailInfo", new ArrayList<Object>())) {
            if (details instanceof Map) {
                ApplicationDetailsInfo info = new ApplicationDetailsInfo((Map<String, Object>) details);
                // Server order is kept. Entries of other licence types never reach
                // getApplicationDetailInfo.
                if (licenceTypes.contains(info.getLicenceType())) {
                    _applicationDetailInfo.add(info);
                }
            }
        }
        // Always an object, even without "socialSharing", so getSocialSharingData is never null.
        _socialSharingData = new SocialSharingData(CollectionsUtils.optHashMapFromMap(config, "socialSharing", null));
        Map<String, Object> identityProvider = CollectionsUtils.optHashMapFromMap(config, "identityProvider", null);
        // Null when the certificate names no provider; getIdentityProviderData callers must test
        // for null.
        _identityProviderData = identityProvider != null ? new IdentityProviderData(identityProvider) : null;
    }

    /**
     * Usable when the server gave a core URL and at least one application entry of an accepted
     * licence type.
     */
    public boolean isValid() {
        return _coreUrl != null && !_applicationDetailInfo.isEmpty();
    }

    public String getCoreUrl() {
        return _coreUrl;
    }

    public List<ApplicationDetailsInfo> getApplicationDetailInfo() {
        // Returns the held list itself, so changes made by callers alter the certificate.
        return _applicationDetailInfo;
    }

    @NonNull
    public SocialSharingData getSocialSharingData() {
        return _socialSharingData;
    }

    @Nullable
    public IdentityProviderData getIdentityProviderData() {
        return _identityProviderData;
    }
}
