/*
 * Opens PDF files into a DocumentHolder that pairs a document with its file handler, then parses
 * pages, renders page regions into bitmaps, finds text rectangles and reads page sizes. Plain
 * files are opened from a file handler, while files that InputStreamFactory reports as encrypted
 * go through the native openCrypted call and reflective handle constructors. The static
 * initializer loads the native libraries and initializes and unlocks the PDF library once, when
 * the class loads. Callers of createDocumentFromPath own the holder and should close each page
 * with closePage before calling close. getSearchRects and getPageSize open and close a document on
 * every call.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;
import com.zaltero.gsdk.pdf.PDFTextSearch;
import com.zaltero.gsdk.pdf.PDFTextSelection;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ZalteroUtils {

    /**
     * Both values are passed to unlock in the static initializer.
     */
    private static final String LICENSE_ID = "YOUR_ZALTERO_LICENSE_ID", UNLOCK_CODE = "YOUR_ZALTERO_UNLOCK_CODE";

    /**
     * 32 * 1024 * 1024 = 33554432 bytes, passed to initialize when the class loads.
     */
    public static final int INITIAL_MEMORY = 32 * 1024 * 1024;
    public static final int DEFAULT_WORK_TIME = 1;
    /**
     * Used as the halftone limit for every render in renderPage.
     */
    public static final int DEFAULT_HALFTONE_THRESHOLD = Integer.MAX_VALUE;

    static {
        // The native libraries are loaded before PDFLibrary is touched. If initialize or unlock
        // fails, the exception is only printed, so the class still finishes loading.
        System.loadLibrary("fsdk_android");
        System.loadLibrary("nfoxit");

        PDFLibrary lib = PDFLibrary.getInstance();
        try {
            lib.initialize(INITIAL_MEMORY, true);
            lib.unlock(LICENSE_ID, UNLOCK_CODE);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the document together with the handler it was opened from, so both can be released as
     * a pair.
     */
    public static class DocumentHolder {
        public PDFDocument _document;
        public FileHandler _handler;

        DocumentHolder(PDFDocument document, FileHandler handler) {
            this._document = document;
            this._handler = handler;
        }

        /**
         * Closes the document first and only then releases the handler it was opened on.
         */
        public void close() throws PDFException {
            _document.close();
            _handler.release();
        }

        /**
         * Pages fetched through getParsedPage should be closed here before close is called.
         */
        public void closePage(PDFPage page) throws PDFException {
            _document.closePage(page);
        }
    }

    /**
     * Any exception inside the try is printed and the method returns null, so callers must check
     * the result. In debug mode, an empty path or a missing file throws IllegalArgumentException
     * before the try block, so that exception reaches the caller.
     */
    public static DocumentHolder createDocumentFromPath(@NonNull String absolutePath) throws Exception {

        if (ReaderEngineConstants.DEBUG_MODE) {
            if (TextUtils.isEmpty(absolutePath)) {
                throw new IllegalArgumentException();
            }

            if (!new File(absolutePath).exists()) {
                throw new IllegalArgumentException();
            }
        }

        DocumentHolder holder = null;
        File file = new File(absolutePath);
        try {
            if (!file.exists()) {
                InputStream fis = null;
                try {
                    fis = InputStreamFactory.getInstance().createInputStreamWithoutDecryption(file);
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }

            // Unencrypted files are opened through a FileHandler created with mode 1. Encrypted
            // files are decrypted and opened by the native call.
            if (!InputStreamFactory.getInstance().isCrypted(absolutePath)) {
                FileHandler zalteroFh;

                // When the file is missing, no handler is created and holder stays null.
                if (file.exists()) {
                    zalteroFh = FileHandler.create(absolutePath, 1);
                } else {
                    zalteroFh = null;
                }

                // A parse failure logs the path and file length and releases the handler, leaving
                // holder null.
                if (zalteroFh != null) {
                    try {
                        PDFDocument doc = PDFDocument.open(zalteroFh, null);
                        holder = new DocumentHolder(doc, zalteroFh);

                    } catch (PDFException ex) {
                        File f = new File(absolutePath);
                        Log.d("Debug", absolutePath + " " + f.length());
                        ex.printStackTrace();
                        zalteroFh.release();
                    }
                }
            } else {
                // The crypted offset, the decrypted data and the crypted size all go to
                // openCrypted. Any nonzero result becomes a RuntimeException, which the outer
                // catch turns into a null return.
                int pdfOffsetCrypted = InputStreamFactory.getInstance().getPdfOffsetCrypted(absolutePath);
                byte[] data = InputStreamFactory.getInstance().getPdfDecryptedData(absolutePath);
                Long pDoc = new Long(0);
                Long pFileHandler = new Long(0);
                int oc = openCrypted(absolutePath, data, pdfOffsetCrypted, InputStreamFactory.getInstance().getSizeCryptedOf(absolutePath), pDoc, pFileHandler);
                if (oc != 0)
                    throw new RuntimeException("openCrypted failed");
                // The values held in pDoc and pFileHandler are wrapped as library objects through
                // their long-handle constructors.
                PDFDocument doc = createDocumentFromHandle(pDoc);
                FileHandler zalteroFh = createFileHandlerFromHandle(pFileHandler);
                holder = new DocumentHolder(doc, zalteroFh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    /**
     * Reflection trick to create a PDFDocument
     */
    private static PDFDocument createDocumentFromHandle(long handle) throws Exception {
        Constructor<PDFDocument> c = PDFDocument.class.getDeclaredConstructor(long.class);
        c.setAccessible(true);
        return c.newInstance(handle);
    }

    /**
     * Works the same way as createDocumentFromHandle: it makes the hidden long-handle constructor
     * accessible and calls it.
     */
    private static FileHandler createFileHandlerFromHandle(long handle) throws Exception {
        Constructor<FileHandler> c = FileHandler.class.getDeclaredConstructor(long.class);
        c.setAccessible(true);
        return c.newInstance(handle);
    }

    private static native int openCrypted(String path, byte[] pwd, int offset, int size, Long pDoc, Long pFileHandler);

    /**
     * Parses only if the page is not parsed yet, so calling it again does no further work. isFull
     * is passed as 1 or 0, and the progress is advanced with a single continueProgress(0) call. It
     * returns the same page so calls can be chained.
     */
    public static PDFPage parsePage(@NonNull PDFPage page, boolean isFull) throws PDFException {
        if (!page.isParsed()) {
            Progress progress = null;
            try {
                progress = page.startParse((isFull ? 1 : 0));
                progress.continueProgress(0);
            } finally {
                if (progress != null)
                    progress.release();
            }
        }
        return page;
    }

    /**
     * The returned page is open in the document and should be closed later through closePage.
     */
    public static PDFPage getParsedPage(@NonNull PDFDocument document, int pageIndex, boolean isFull) throws PDFException {
        PDFPage page = document.getPage(pageIndex);
        parsePage(page, isFull);
        return page;
    }

    public static PDFPage getParsedPage(@NonNull DocumentHolder document, int pageIndex, boolean isFull) throws PDFException {
        return getParsedPage(document._document, pageIndex, isFull);
    }

    /**
     * The display matrix uses the scaled size while the bitmap keeps the unscaled size. For
     * example, width 200 with scaleX 1.5 maps the page onto 300 pixels, and only the first 200 are
     * drawn. A reused previousBitmap is not resized. Renderer, context and progress are released
     * in the finally block even if rendering throws.
     */
    public static Bitmap renderPage(@Nullable Bitmap previousBitmap, @NonNull PDFPage page, int left, int top,
                                    int width, int height, float scaleX, float scaleY, @ColorInt int backF) throws PDFException {
        Matrix matrix = page.getDisplayMatrix(left, top, (int) (width * scaleX), (int) (height * scaleY), 0);
        Bitmap bitmap;
        if (previousBitmap != null) {
            bitmap = previousBitmap;
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Fills the whole bitmap with the background color, so a reused bitmap does not show its
        // previous contents.
        bitmap.eraseColor(backF);
        Renderer renderer = null;
        RenderContext rctx = null;
        Progress progress = null;
        try {
            renderer = Renderer.create(bitmap);
            rctx = RenderContext.create();
            rctx.setMatrix(matrix);
            rctx.setHalftoneLimit(DEFAULT_HALFTONE_THRESHOLD);
            progress = page.startRender(rctx, renderer, 0);
            if (progress != null) {
                // keep rendering while the progress reports 1 (more work to do)
                int ret = 1;
                while (ret == 1) {
                    ret = progress.continueProgress(0);
                }
            }
            return bitmap;
        } finally {
            if (progress != null) {
                progress.release();
            }
            if (rctx != null) {
                rctx.release();
            }
            if (renderer != null) {
                renderer.release();
            }
        }
    }

    /**
     * Renders at scale 1, so the display matrix and the bitmap have the same size.
     */
    public static Bitmap renderPage(@Nullable Bitmap previousBitmap, @NonNull PDFPage page, int left, int top, int width, int height,
                                    @ColorInt int backF) throws PDFException {
        return renderPage(previousBitmap, page, left, top, width, height, 1f, 1f, backF);
    }

    /**
     * Warning, PDFPage need to be parsed.
     */
    public static List<RectF> searchAll(@NonNull PDFPage page, @NonNull String findWord) throws PDFException {
        // The page size is read before searching so each rectangle's y values can be flipped
        // against the page height.
        List<RectF> rects = new ArrayList<>();
        SizeF pageSize = page.getSize();

        PDFTextPage textPage = null;
        PDFTextSearch textSearch = null;
        PDFTextSelection selection = null;
        try {
            textPage = PDFTextPage.create(page);
            textSearch = textPage.startSearch(findWord, 0, 0);

            // The loop stops at the first null selection or when no further match is found.
            while (textSearch.findNext()) {
                selection = textSearch.getSelection();
                if (selection != null) {
                    final int count = selection.countPieces();
                    for (int i = 0; i < count; i++) {
                        RectF rect = selection.getPieceRect(i);
                        // Each y value is flipped against the page height. With height 800, a
                        // piece with top 700 and bottom 680 becomes top 100 and bottom 120.
                        rects.add(new RectF(rect.left, pageSize.getHeight() - rect.top, rect.right, pageSize.getHeight() - rect.bottom));
                    }
                    selection.release();
                    // Clearing the reference stops the finally block from releasing this selection
                    // a second time.
                    selection = null;
                } else {
                    break;
                }
            }

        } finally {
            if (selection != null) {
                selection.release();
            }
            if (textSearch != null) {
                textSearch.release();
            }
            if (textPage != null) {
                textPage.release();
            }
        }

        return rects;
    }

    /**
     * Opens a document, fully parses the page and searches it. The finally block closes the page
     * and then the document, whether or not the search succeeded.
     */
    public static List<RectF> getSearchRects(@NonNull String absolutePath, int pageIndex, @NonNull String findWord) throws Exception {
        DocumentHolder holder = null;
        PDFPage page = null;
        try {
            holder = createDocumentFromPath(absolutePath);
            page = getParsedPage(holder, pageIndex, true);
            return searchAll(page, findWord);
        } finally {
            if (holder != null && holder._document != null) {
                if (page != null) {
                    holder.closePage(page);
                }
                holder.close();
            }
        }
    }

    /**
     * Reads the size without parsing the page, then closes the page and the document in the
     * finally block.
     */
    public static Constants.Size getPageSize(String absolutePath, int pageIndex) throws Exception {
        DocumentHolder holder = null;
        PDFPage page = null;
        try {
            holder = createDocumentFromPath(absolutePath);
            page = holder._document.getPage(pageIndex);
            final SizeF pageSize = page.getSize();
            return new Constants.Size(pageSize.getWidth(), pageSize.getHeight());
        } finally {
            if (holder != null && holder._document != null) {
                if (page != null) {
                    holder.closePage(page);
                }
                holder.close();
            }
        }
    }
}
