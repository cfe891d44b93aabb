package com.ralvavan.utils.web.server;

/**
 * The local web server that the quiz pages of an issue talk to; the HTTP work is done by the
 * NanoHTTPD library, and a subclass serves the quiz requests.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    /**
     * The port is only stored here; the library binds it when start() is called.
     */
    public NanoHTTPD(int port) {
        super(port);
    }
}
