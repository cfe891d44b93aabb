/*
 * Produces bitmap previews of PDF pages and caches each one as a PNG file at a preview path. load
 * checks whether the preview file exists and then either decodes it or calls renderOrLoadPreview.
 * That method serializes work on one path with a ReentrantLock kept in a map shared by all
 * generators, checks the file again under the lock, and then either renders or loads it. Rendering
 * opens the document through ZalteroUtils, draws the page into a bitmap claimed from ImageWorker's
 * cache, and writes it back as PNG. A cancel flag is checked between steps, so a cancelled
 * generator returns null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import com.ralvavan.dp.reader.layoutelements.image.load.ImageWorker
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils.DocumentHolder
import com.ralvavan.io.FileExt
import com.zaltero.gsdk.pdf.PDFPage
import org.apache.commons.io.IOUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class PreviewGenerator {

    private var _inputStream: InputStream? = null

    /**
     * Set only by cancel and never cleared, so once it is set every later load or render call on
     * this generator returns null early.
     */
    private val _cancelled = AtomicBoolean()

    // Render locks shared by all generators, keyed by preview path
    private object _concurrentMap : ConcurrentHashMap<String, Lock>()

    val isCancelled: Boolean
        get() = _cancelled.get()

    /**
     * This existence check is made without the lock, so a missing file goes through
     * renderOrLoadPreview, which checks again while holding the path's lock.
     */
    fun load(path: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        if (isCancelled) {
            return null
        }

        val previewFile = File(previewPath)
        return if (!previewFile.exists()) {
            renderOrLoadPreview(path, previewPath, pageIndex, size)
        }
        else
            loadPreview(previewPath)
    }

    private fun paintDebug(res: Bitmap?, color: Int): Bitmap? {
        if (res == null) {
            return null
        }
        val paint = Paint()
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 300f

        val c = Canvas(res)
        c.drawText("Hello", (c.width / 2).toFloat(), c.height / 2 - (paint.descent() + paint.ascent()) / 2, paint)
        return res
    }

    /**
     * Reads the file twice with two separate streams. The first pass only fills outWidth and
     * outHeight. The second decodes into a cached bitmap of exactly that size, so a 600x800 PNG
     * claims a 600x800 ARGB_8888 bitmap. Returns null if the file is missing or the generator is
     * cancelled between passes.
     */
    fun loadPreview(previewPath: String): Bitmap? {
        if (isCancelled) {
            return null
        }

        var res: Bitmap? = null

        // Options for computing the sample size
        val options = BitmapFactory.Options()
        // Keeps the decoded result mutable, so a bitmap from the cache can be reused as the decode
        // target.
        options.inMutable = true

        // Input streams for decoding
        var inputStream: InputStream? = null
        var inputStreamDecode: InputStream? = null
        try {
            inputStream = BufferedInputStream(FileInputStream(previewPath))
            inputStreamDecode = BufferedInputStream(FileInputStream(previewPath))

            // Compute the sample size
            options.inJustDecodeBounds = true
            // The input stream can only be read once
            options.inBitmap = null
            BitmapFactory.decodeStream(inputStream, null, options)
            // A sample size of 1 keeps full resolution, so the claimed bitmap's dimensions match
            // the decoded image exactly.
            options.inSampleSize = 1

            // Decode the bitmap with inBitmap set to the mutable bitmap
            if (!isCancelled) {
                options.inBitmap = ImageWorker.getCache().claim(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888)
                options.inJustDecodeBounds = false
                if (!isCancelled) {
                    res = BitmapFactory.decodeStream(inputStreamDecode, null, options)
                }
            }
        } catch (e: FileNotFoundException) {
            // Only a missing file is caught here; other exceptions reach the caller, although the
            // finally block still closes both streams.
            e.printStackTrace()
        } finally {
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(inputStreamDecode)
        }
        return res
    }

    /**
     * Uses the same per-path locking as renderOrLoadPreview, but returns null when the preview
     * file already exists instead of decoding it.
     */
    fun renderPreview(pdfPath: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            //    judge the thread lock with key of previewPath
            var lock: Lock? = _concurrentMap[previewPath]
            if (lock == null) {
                lock = ReentrantLock()
                // putIfAbsent makes racing threads agree on a single lock: the thread whose insert
                // loses adopts the lock already stored.
                val old = _concurrentMap.putIfAbsent(previewPath, lock)
                if (old != null) {
                    lock = old
                }
            }
            if (lock != null) {
                //    lock the render operation of the target file
                lock.lock()
                try {
                    val previewFile = File(previewPath)
                    // A thread that waited while another thread rendered this path finds the file
                    // here and skips rendering a second time.
                    if (!previewFile.exists()) {
                        bitmap = render(pdfPath, previewPath, size, pageIndex)
                    }
                } finally {
                    lock.unlock()
                }
            }
            //    remove the thread lock
            _concurrentMap.remove(previewPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun renderOrLoadPreview(pdfPath: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            //    judge the thread lock with key of previewPath
            var lock: Lock? = _concurrentMap[previewPath]
            if (lock == null) {
                lock = ReentrantLock()
                val old = _concurrentMap.putIfAbsent(previewPath, lock)
                if (old != null) {
                    lock = old
                }
            }
            if (lock != null) {
                //    lock the render operation of the target file
                lock.lock()
                try {
                    val previewFile = File(previewPath)
                    // Threads that waited on the lock find the file written by the first thread
                    // and decode it, so every caller receives a bitmap.
                    if (!previewFile.exists()) {
                        bitmap = render(pdfPath, previewPath, size, pageIndex)
                    } else {
                        bitmap = loadPreview(previewPath)
                    }
                } finally {
                    lock.unlock()
                }
            }
            //    remove the thread lock
            _concurrentMap.remove(previewPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Returns the rendered bitmap whether or not writing the preview file succeeds.
     */
    private fun render(pdfPath: String, previewPath: String, size: Point, pageIndex: Int): Bitmap? {
        if (isCancelled) {
            return null
        }
        File(pdfPath)

        val bmp = renderPdf(pdfPath, pageIndex, size.x, size.y)

        writeBitmap(previewPath, bmp)
        return bmp
    }

    /**
     * The holder and page are closed in finally even if rendering throws. The result stays null if
     * the document cannot be opened or the generator is cancelled.
     */
    private fun renderPdf(path: String, pageIndex: Int, width: Int, height: Int): Bitmap? {
        var holder: DocumentHolder? = null
        var pdfPage: PDFPage? = null
        var res: Bitmap? = null
        try {
            holder = ZalteroUtils.createDocumentFromPath(path)
            if (holder != null && holder._document != null && !isCancelled) {
                pdfPage = ZalteroUtils.getParsedPage(holder, pageIndex, false)
                if (!isCancelled) {
                    res = ImageWorker.getCache().claim(width, height, Bitmap.Config.ARGB_8888)
                    // Draws the page from origin 0,0 across the full requested width and height
                    // onto a white background, into the bitmap claimed just above.
                    res = ZalteroUtils.renderPage(res, pdfPage!!, 0, 0, width, height, Color.WHITE)
                }
            }
        } finally {
            closeHolder(holder, pdfPage)
        }
        return res
    }

    private fun writeBitmap(path: String, bmp: Bitmap?): Boolean {
        if (bmp == null || isCancelled) {
            return false
        }

        val previewFile = File(path)
        val file = FileExt(path)
        // Compression writes to the temporary file supplied by FileExt.useTmp rather than straight
        // to the preview path.
        file.useTmp { tmp -> FileOutputStream(tmp).use { out -> bmp.compress(Bitmap.CompressFormat.PNG, 100, out) } }

        return previewFile.exists()
    }

    /**
     * Closes the page before its document. Errors are only printed, so a failed cleanup does not
     * replace the caller's result.
     */
    private fun closeHolder(holder: DocumentHolder?, pdfPage: PDFPage?) {
        try {
            if (holder != null && holder._document != null) {
                if (pdfPage != null) {
                    holder.closePage(pdfPage)
                }
                holder.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only sets the flag, so a decode or render that has already passed its last check still runs
     * to completion.
     */
    fun cancel() {
        _cancelled.set(true)
        IOUtils.closeQuietly(_inputStream)
    }
}
