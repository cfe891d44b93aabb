package com.ralvavan.dp.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.EmulationRequestQueue;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.UserData;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.OkHttpNetwork;
import com.ralvavan.dp.connection.request.manager.ApplicationRequestManager;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.JsonUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The connection to the kiosk server: the request queue, the answer cache, and the state every
 * request needs (certificate, session, device ids, user). Initialized once the certificate is in.
 */
public class ConnectionManager {

    /**
     * Whether the answers kept under the requests' cache keys are handed out (the debug screen's
     * cache control); without it every request asks the server.
     */
    public static boolean CUSTOM_CACHE_CONTROL_ENABLE = true;

    private static ConnectionManager sInstance;

    private final Context _applicationContext;
    private final RequestQueue _requestQueue;
    private final Cache _cache;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final DPConnect _dpConnect = new DPConnect();
    private final SessionManager _sessionManager = new SessionManager();
    private final UserData _userData = new UserData();
    private final DeviceInfo _deviceInfo;
    private Certificate _certificate;
    /**
     * Requests waiting for the session being opened; null when no session is being opened.
     */
    private List<CCRequest> _waitingForSession;

    /**
     * The old queue is stopped before it is replaced, so its threads do not keep serving the old
     * application.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        // One instance per application (a new application gets a new instance).
        if (sInstance == null || sInstance._applicationContext != context.getApplicationContext()) {
            if (sInstance != null) {
                sInstance._requestQueue.stop();
            }
            sInstance = new ConnectionManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ConnectionManager(Context applicationContext) {
        _applicationContext = applicationContext;
        _deviceInfo = new DeviceInfo(applicationContext);
        _cache = new DiskBasedCache(new File(applicationContext.getCacheDir(), "kiosk_cc"));
        // Initialized here so that add() can read cached answers at once, before the queue's own
        // threads have started.
        _cache.initialize();
        _requestQueue = new EmulationRequestQueue(_cache, new OkHttpNetwork());
        _requestQueue.start();
    }

    public boolean isInitialized() {
        // A certificate set back to null makes the manager uninitialized again.
        return _certificate != null;
    }

    public Certificate getCertificate() {
        return _certificate;
    }

    public void setCertificate(Certificate certificate) {
        _certificate = certificate;
    }

    public DPConnect getDPConnect() {
        return _dpConnect;
    }

    public SessionManager getSessionManager() {
        return _sessionManager;
    }

    public DeviceInfo getDeviceInfo() {
        return _deviceInfo;
    }

    public UserData getUserData() {
        return _userData;
    }

    public Context getApplicationContext() {
        return _applicationContext;
    }

    /**
     * Sends a request as its flags say: with bit 1 a cached answer is delivered first (flag 1,
     * plus 0x10000 when the server is asked too); with bit 2, or when nothing is cached, the
     * server's answer follows (flag 2). A session-required request opens the session first.
     */
    public void add(@NonNull final CCRequest request) {
        // Flags: 1 means cache only when something is cached, 3 means cache then server, and 2 or
        // 0 means server only. With bit 1 and nothing cached, the server is asked even without bit
        // 2.
        final int flags = request.getFlags();
        final boolean network = (flags & 2) != 0;
        if (CUSTOM_CACHE_CONTROL_ENABLE && (flags & 1) != 0 && request.getRequestCacheKey() != null) {
            final Map<String, Object> cached = getCachedResponse(request.getRequestCacheKey());
            if (cached != null) {
                // Posted to the main thread, so a cached answer never reaches the caller inside
                // add().
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverAnswer(cached, network ? 0x10001 : 1);
                    }
                });
                // With cache only and a hit, the server is not asked.
                if (!network) {
                    return;
                }
            }
        }
        // Checked after the cache step, so a cached answer never waits for a session.
        if (request.isSessionRequired() && !_sessionManager.hasSessionOpen()) {
            addAfterSessionOpen(request);
            return;
        }
        _requestQueue.add(request);
    }

    private void addAfterSessionOpen(CCRequest request) {
        // One session open at a time; later requests join the waiting list.
        if (_waitingForSession != null) {
            _waitingForSession.add(request);
            return;
        }
        _waitingForSession = new ArrayList<CCRequest>();
        _waitingForSession.add(request);
        new ApplicationRequestManager(this).openSession(new Callback<String>() {
            @Override
            public void callback(String token, int flags, @NonNull ConnectionError error) {
                // Cleared before the loop, so requests arriving from now on are not added to a
                // list that is already being drained.
                List<CCRequest> waiting = _waitingForSession;
                _waitingForSession = null;
                for (CCRequest waitingRequest : waiting) {
                    // Every waiting request shares the session's outcome; on failure each fails
                    // with the session's error.
                    if (ConnectionError.isSuccess(error)) {
                        _requestQueue.add(waitingRequest);
                    } else {
                        waitingRequest.fail(error);
                    }
                }
            }
        });
    }

    public void putCachedResponse(String cacheKey, byte[] data) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        // Entries never expire; only a put under the same key replaces them.
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        _cache.put(cacheKey, entry);
    }

    private Map<String, Object> getCachedResponse(String cacheKey) {
        Cache.Entry entry = _cache.get(cacheKey);
        // Entries are read as UTF-8 JSON text, as they are stored.
        return entry == null ? null : JsonUtils.dictionaryWithJsonString(new String(entry.data, Charset.forName("UTF-8")));
    }

    /**
     * @return the error of a server error code
     */
    public ConnectionError getConnectionError(int serverErrorCode) {
        return ConnectionErrorFactory.getInstance(_applicationContext).getError(serverErrorCode);
    }

    /**
     * @return the error of a failed exchange with the server, keeping the http code and the
     * Volley error
     */
    public ConnectionError getConnectionError(VolleyError volleyError) {
        ConnectionErrorType type;
        // -1 when there was no HTTP response, e.g. after a timeout or with no connection.
        int httpCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : -1;
        if (volleyError instanceof TimeoutError) {
            type = ConnectionErrorType.TimeOutError;
        } else if (volleyError instanceof NoConnectionError) {
            // No connection while the device is online means the server could not be reached;
            // otherwise the device is offline.
            type = Internet.checkInternetConnection(_applicationContext) ? ConnectionErrorType.ConnectionCouldNotBeEstablishedError : ConnectionErrorType.NoConnectionError;
        } else if (volleyError instanceof ParseError) {
            type = ConnectionErrorType.DecodedResponseError;
        } else if (httpCode == 503) {
            type = ConnectionErrorType.ServerError503;
        } else {
            type = ConnectionErrorType.ServerError;
        }
        ConnectionError error = ConnectionErrorFactory.getInstance(_applicationContext).getError(type);
        error.setHttpResponseCode(httpCode);
        error.setInternalError(volleyError);
        return error;
    }
}
