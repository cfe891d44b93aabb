package com.ralvavan.dp.connection.request.builder;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Map;

/**
 * Builds a kiosk-server request whose body is a dictionary (the envelope) and whose answer is a
 * dictionary.
 */
public class CCDictRequestBuilder {

    /**
     * Gives the envelope to send and takes the answer. Called on the main thread, except
     * buildData, which runs when the request is sent.
     */
    public interface Controller {

        /**
         * Runs on the network thread when the body is asked for, so it must not touch the UI.
         */
        Map<String, Object> buildData();

        void onResponse(int flags, Map<String, Object> response);

        void onError(int flags, ConnectionError connectionError);
    }

    final ConnectionManager _connectionManager;
    String _baseUrl;
    Controller _controller;
    String _cacheKey;
    boolean _sessionRequired;
    /**
     * Network only by default: no cached answer is delivered unless bit 1 is set.
     */
    int _flags = 2;
    Object _tag;
    String _debugName;

    public CCDictRequestBuilder(ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
    }

    public CCDictRequestBuilder setBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
        return this;
    }

    public CCDictRequestBuilder setController(Controller controller) {
        _controller = controller;
        return this;
    }

    /**
     * Without a cache key the answer is never cached.
     */
    public CCDictRequestBuilder setCacheKey(String cacheKey) {
        _cacheKey = cacheKey;
        return this;
    }

    public CCDictRequestBuilder setSessionRequired(boolean sessionRequired) {
        _sessionRequired = sessionRequired;
        return this;
    }

    /**
     * @param flags bit 1: answer from the cache when there is one; bit 2: ask the server
     */
    public CCDictRequestBuilder setFlags(int flags) {
        _flags = flags;
        return this;
    }

    public CCDictRequestBuilder setTag(Object tag) {
        _tag = tag;
        return this;
    }

    public CCDictRequestBuilder setDebugName(String debugName) {
        _debugName = debugName;
        return this;
    }

    public CCRequest build() {
        // The debug name falls back to the cache key; both may be null.
        return new CCRequest(_connectionManager, _baseUrl, _controller, _cacheKey, _sessionRequired, _flags, _tag, _debugName != null ? _debugName : _cacheKey);
    }
}
