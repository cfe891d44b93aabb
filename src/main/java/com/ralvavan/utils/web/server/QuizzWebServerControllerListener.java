package com.ralvavan.utils.web.server;

import java.util.List;
import java.util.Map;

/**
 * Receives what the quiz pages send to the local web server, to relay it to a record store.
 */
public interface QuizzWebServerControllerListener {

    /**
     * A request with its saved files, for the record store at the given address.
     *
     * @param files the saved request files, by part name
     */
    void onRequestReceived(String endpoint, String userName, String password, Map<String, String> files);

    /**
     * @return true when the listener answered the session itself
     */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);

    /**
     * The quiz data of one statement, keyed by EDUCATION_DATAMAP_* names.
     */
    void onRequestReceived(Map<String, Object> tincanMap);

    /**
     * The requests that the server kept for later.
     */
    void onRequestSaved(List<String> httpRequests);
}
