// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so nothing is ever rendered.
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * How a page is drawn (its matrix, its halftone limit). A locked library renders nothing.
 */
public class RenderContext {

    private RenderContext() {
    }

    public static RenderContext create() throws PDFException {
        throw PDFLibrary.locked();
    }

    public void setMatrix(Matrix matrix) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void setHalftoneLimit(int limit) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void release() {
    }
}
