package com.ralvavan.utils.web.stream.exception;

import java.io.IOException;

/**
 * A remote archive that cannot be read as a zip. The code tells the readers why; code 7 means the
 * end of central directory record was not in the bytes read so far.
 */
public class ZipException extends IOException {

    /**
     * 0 when built without a code.
     */
    private int _code;

    public ZipException(String message) {
        super(message);
    }

    /**
     * Being an IOException, this can pass through stream methods declared to throw IOException.
     */
    public ZipException(String message, int code) {
        super(message);
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
