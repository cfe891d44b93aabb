// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no text is ever selected.
package com.zaltero.gsdk.pdf;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * The pieces of text that a search found, in PDF units (y up); made only by a search.
 */
public class PDFTextSelection {

    private PDFTextSelection() {
    }

    public int countPieces() throws PDFException {
        throw PDFLibrary.locked();
    }

    public RectF getPieceRect(int index) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void release() {
    }
}
