// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no text is ever searched.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * A search in the text of a page; made only by a text page, which a locked library never gives.
 */
public class PDFTextSearch {

    private PDFTextSearch() {
    }

    public boolean findNext() throws PDFException {
        throw PDFLibrary.locked();
    }

    public PDFTextSelection getSelection() throws PDFException {
        throw PDFLibrary.locked();
    }

    public void release() {
    }
}
