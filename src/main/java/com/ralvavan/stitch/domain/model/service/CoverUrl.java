/*
 * Pairs two urls for one cover: the one CoverManager found in its cache, which may be null, and
 * the one returned for the request, which may have been freshly built.
 */
package com.ralvavan.stitch.domain.model.service;

public class CoverUrl {
    private String _cachedUrl;
    private String _requestedUrl;

    public CoverUrl(String cachedUrl, String requestedUrl) {
        _cachedUrl = cachedUrl;
        _requestedUrl = requestedUrl;
    }

    public String getCachedUrl() {
        return _cachedUrl;
    }

    public void setCachedUrl(String cachedUrl) {
        _cachedUrl = cachedUrl;
    }

    public String getRequestedUrl() {
        return _requestedUrl;
    }

    public void setRequestedUrl(String requestedUrl) {
        _requestedUrl = requestedUrl;
    }
}
