// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no annotation appearance is ever drawn.
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * An annotation with a drawn appearance (ink, notes).
 */
public class Markup extends Annot {

    protected Markup(long handle) {
        super(handle);
    }

    /**
     * @return the error code of drawing the appearance again: a locked library draws nothing
     */
    protected int Na_resetAppearance(long annotHandle) {
        return PDFException.ERRCODE_INVALIDLICENSE;
    }
}
