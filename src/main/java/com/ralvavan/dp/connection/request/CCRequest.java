package com.ralvavan.dp.connection.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A kiosk-server request: the controller's envelope POSTed as JSON, the JSON answer handed back
 * as a map. An answer carrying a non-zero "errorCode" is a server error of that code.
 */
public class CCRequest extends Request<Map<String, Object>> {

    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_MESSAGE = "errorMessage";

    /**
     * Time a request may take (the debug screen's request timer changes it).
     */
    public static int TIMEOUT_MS = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ConnectionManager _connectionManager;
    private final CCDictRequestBuilder.Controller _controller;
    private final String _cacheKey;
    private final boolean _sessionRequired;
    private final int _flags;
    private final String _debugName;

    public CCRequest(ConnectionManager connectionManager, String url, CCDictRequestBuilder.Controller controller, String cacheKey, boolean sessionRequired, int flags, Object tag, String debugName) {
        // No error listener is passed; errors reach the controller through deliverError below.
        super(Method.POST, url, null);
        _connectionManager = connectionManager;
        _controller = controller;
        _cacheKey = cacheKey;
        _sessionRequired = sessionRequired;
        _flags = flags;
        _debugName = debugName;
        setTag(tag);
        // One try: a dead server must answer quickly rather than after retries.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        // Answers are cached by the connection manager under the request's own cache key.
        setShouldCache(false);
    }

    public String getRequestCacheKey() {
        return _cacheKey;
    }

    public boolean isSessionRequired() {
        return _sessionRequired;
    }

    public int getFlags() {
        return _flags;
    }

    public String getDebugName() {
        return _debugName;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Built at send time, so the envelope carries the session opened just before.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(_controller.buildData()).getBytes(UTF8);
    }

    @Override
    protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Uses the charset of the Content-Type header, UTF-8 when the header names none.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        Map<String, Object> answer = JsonUtils.dictionaryWithJsonString(json);
        if (answer == null) {
            // A null map from the parser means the answer is no usable JSON object; it is reported
            // as a parse error.
            return Response.error(new ParseError(response));
        }
        // Runs on Volley's network thread. Only answers without an "errorCode" key are cached,
        // even one of 0, so a cached answer never replays a server error. The raw bytes are kept,
        // not the map.
        if (_cacheKey != null && !answer.containsKey(KEY_ERROR_CODE)) {
            _connectionManager.putCachedResponse(_cacheKey, response.data);
        }
        // No Volley cache entry, because caching is done by the connection manager above.
        return Response.success(answer, null);
    }

    @Override
    protected void deliverResponse(Map<String, Object> response) {
        // 2 is the network bit of the Callback flags.
        deliverAnswer(response, 2);
    }

    @Override
    public void deliverError(VolleyError error) {
        _controller.onError(2, _connectionManager.getConnectionError(error));
    }

    /**
     * Hands an answer (from the network or the cache) to the controller, as an error when the
     * server sent an error code.
     */
    public void deliverAnswer(Map<String, Object> response, int flags) {
        // A missing code reads as 0 and counts as success.
        int errorCode = CollectionsUtils.optIntFromMap(response, KEY_ERROR_CODE, 0);
        if (errorCode == 0) {
            _controller.onResponse(flags, response);
            return;
        }
        ConnectionError error = _connectionManager.getConnectionError(errorCode);
        // The server's own text is kept beside the local message.
        error.setAditionalMessage(CollectionsUtils.optStringFromMap(response, KEY_ERROR_MESSAGE, null));
        if (error.getType() == ConnectionError.ConnectionErrorType.NoSessionError) {
            // The server dropped the session: the next session-required request opens a new one.
            _connectionManager.getSessionManager().invalidateSession();
        }
        _controller.onError(flags, error);
    }

    /**
     * Fails the request before it reached the server (e.g. no session could be opened).
     */
    public void fail(ConnectionError error) {
        // Reported with the network flag, as if the server had failed.
        _controller.onError(2, error);
    }
}
