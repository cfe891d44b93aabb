// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no annotation is ever made.
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * An annotation of a page, over a handle of the native side.
 */
public class Annot {

    protected long mAnnotHandle;

    protected Annot(long handle) {
        mAnnotHandle = handle;
    }

    /** Makes the annotation of a native handle; reached by reflection. A locked library makes none. */
    private static Annot create(long handle) throws PDFException {
        throw PDFLibrary.locked();
    }
}
