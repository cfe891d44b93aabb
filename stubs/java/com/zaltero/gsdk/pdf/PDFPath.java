// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.pdf;

/**
 * A path of the native side (the ink list of an annotation).
 */
public class PDFPath {

    private final long _handle;

    /** Wraps a handle of the native side; reached by reflection. */
    private PDFPath(long handle) {
        _handle = handle;
    }

    public long getHandle() {
        return _handle;
    }
}
