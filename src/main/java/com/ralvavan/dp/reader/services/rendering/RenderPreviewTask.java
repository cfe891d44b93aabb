/*
 * Renders a preview bitmap of one PDF page as a background task, on a white background. The page's
 * longer side is scaled to the page's maximum preview size and the other side keeps the page's
 * aspect ratio. The task opens the document, parses the page and renders it. It then closes the
 * page and the document. On failure it returns null.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.tasks.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

public class RenderPreviewTask extends Task<String, Object, Object> {

    ParcelablePage _page;
    public RenderPreviewTask(ParcelablePage page) {
        _page = page;
    }

    @Override
    protected Object process(String userData) throws Exception {
        ZalteroUtils.DocumentHolder doc = null;
        PDFPage pdfPage = null;
        Bitmap result = null;
        try {
            doc = ZalteroUtils.createDocumentFromPath(_page.getPdfPath());

            pdfPage = ZalteroUtils.getParsedPage(doc, _page.getPageIndexInPdf(), false);

            SizeF size = pdfPage.getSize();
            // Width over height, so a value above 1 means landscape.
            float factor = (size.getWidth() / size.getHeight());
            int previewSize = _page.getMaxPreviewSize();
            int previewWidth, previewHeight;
            // Example: an 800x600 page with a preview size of 400 gives a factor of 1.33 and a
            // 400x300 preview. A square page takes the else branch with equal sides.
            if (factor > 1) {
                previewWidth = previewSize;
                previewHeight = (int)(previewSize*1/factor);
            } else {
                previewHeight = previewSize;
                previewWidth = (int)(previewSize*factor);

            }
            result = ZalteroUtils.renderPage(null, pdfPage, 0, 0, previewWidth, previewHeight, Color.WHITE);
        } catch ( Exception t) {
            t.printStackTrace();
        } finally {
            try {
                // The page is closed before the document, and only what was actually opened is
                // closed.
                if (doc != null) {
                    if (pdfPage != null) { doc.closePage(pdfPage); }
                    doc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
