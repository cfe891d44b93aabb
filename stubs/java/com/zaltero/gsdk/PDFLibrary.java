// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so every PDF operation ends in the licence error.
package com.zaltero.gsdk;

/**
 * The library: initialized once, then unlocked with a licence id and code before any document can
 * be read. This stand-in knows no valid licence: unlock refuses every key, so the library stays
 * locked and every PDF operation afterwards refuses with {@link PDFException#ERRCODE_INVALIDLICENSE}.
 */
public class PDFLibrary {

    private static PDFLibrary sInstance;

    private boolean _initialized;

    public static synchronized PDFLibrary getInstance() {
        if (sInstance == null) {
            sInstance = new PDFLibrary();
        }
        return sInstance;
    }

    public void initialize(int memorySize, boolean scalable) throws PDFException {
        if (memorySize <= 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        _initialized = true;
    }

    public void unlock(String licenseId, String unlockCode) throws PDFException {
        if (!_initialized) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        throw new PDFException(PDFException.ERRCODE_INVALIDLICENSE);
    }

    /**
     * @return the error that every operation of a locked library ends in
     */
    public static PDFException locked() {
        return new PDFException(PDFException.ERRCODE_INVALIDLICENSE);
    }
}
