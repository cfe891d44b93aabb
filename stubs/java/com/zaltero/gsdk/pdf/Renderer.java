// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key, so nothing is ever rendered.
package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

/**
 * Draws pages into a bitmap. A locked library makes none.
 */
public class Renderer {

    private Renderer() {
    }

    public static Renderer create(Bitmap bitmap) throws PDFException {
        if (bitmap == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        throw PDFLibrary.locked();
    }

    public long getHandle() {
        return 0;
    }

    public void release() {
    }
}
