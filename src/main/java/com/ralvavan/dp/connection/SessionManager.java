package com.ralvavan.dp.connection;

/**
 * Keeps the token of the server session; requests marked session-required open one first.
 */
public class SessionManager {

    /**
     * Volatile so a token set on one thread is seen by the thread that sends; null means no
     * session.
     */
    private volatile String _token;

    public boolean hasSessionOpen() {
        return _token != null;
    }

    public String getToken() {
        return _token;
    }

    public void setToken(String token) {
        _token = token;
    }

    public void invalidateSession() {
        _token = null;
    }
}
