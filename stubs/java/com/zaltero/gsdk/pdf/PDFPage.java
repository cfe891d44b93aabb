// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no document, and so no page, is ever opened.
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.utils.SizeF;

/**
 * A page of a document; only an opened document gives one. Every use refuses with the licence
 * error.
 */
public class PDFPage {

    private final long _handle;

    private PDFPage(long handle) {
        _handle = handle;
    }

    public boolean isParsed() throws PDFException {
        throw PDFLibrary.locked();
    }

    public Progress startParse(int flags) throws PDFException {
        throw PDFLibrary.locked();
    }

    public SizeF getSize() throws PDFException {
        throw PDFLibrary.locked();
    }

    public Matrix getDisplayMatrix(int left, int top, int width, int height, int rotate) throws PDFException {
        throw PDFLibrary.locked();
    }

    public Progress startRender(RenderContext context, Renderer renderer, int flags) throws PDFException {
        throw PDFLibrary.locked();
    }

    public long getHandle() {
        return _handle;
    }
}
