// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so every PDF operation ends in this error.
package com.zaltero.gsdk;

/**
 * An error of the SDK, told by its code.
 */
public class PDFException extends Exception {

    public static final int ERRCODE_ERROR = -1;
    public static final int ERRCODE_FILE = -2;
    /** No licence key unlocks the library, so nothing that reads a document is allowed. */
    public static final int ERRCODE_INVALIDLICENSE = -8;
    public static final int ERRCODE_PARAM = -9;

    private final int _errorCode;

    public PDFException(int errorCode) {
        super("PDF SDK error " + errorCode + (errorCode == ERRCODE_INVALIDLICENSE ? " (invalid licence)" : ""));
        _errorCode = errorCode;
    }

    public int getLastError() {
        return _errorCode;
    }
}
