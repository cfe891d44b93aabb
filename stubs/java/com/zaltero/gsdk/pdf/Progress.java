// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no parse or render is ever started.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * A parse or render of a page, advanced step by step; made only by a page.
 */
public class Progress {

    private Progress() {
    }

    public int continueProgress(int pauseTime) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void release() {
    }
}
