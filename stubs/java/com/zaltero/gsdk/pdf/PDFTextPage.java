// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so no page text is ever read.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * The text of a page. Made only from a page, which a locked library never gives: every use refuses.
 */
public class PDFTextPage {

    private PDFTextPage() {
    }

    public static PDFTextPage create(PDFPage page) throws PDFException {
        throw PDFLibrary.locked();
    }

    public int countChars() throws PDFException {
        throw PDFLibrary.locked();
    }

    public String getChars(int start, int count) throws PDFException {
        throw PDFLibrary.locked();
    }

    public PDFTextSearch startSearch(String pattern, int flags, int startIndex) throws PDFException {
        throw PDFLibrary.locked();
    }

    public void release() {
    }
}
