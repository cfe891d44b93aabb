// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no document is ever opened.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * A PDF document. Opening one needs an unlocked library; this one never is, so open and every use
 * of a document refuse with the licence error.
 */
public class PDFDocument {

    private long _handle;

    /** Wraps a handle of the native side; reached by reflection. */
    private PDFDocument(long handle) {
        _handle = handle;
    }

    public static PDFDocument open(FileHandler fileHandler, byte[] password) throws PDFException {
        if (fileHandler == null || fileHandler.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        throw PDFLibrary.locked();
    }

    public PDFPage getPage(int index) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void closePage(PDFPage page) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void close() throws PDFException {
        _handle = 0;
    }

    public long getHandle() {
        return _handle;
    }
}
