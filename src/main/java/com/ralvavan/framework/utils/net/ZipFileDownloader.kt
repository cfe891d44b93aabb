/*
 * Downloads a ZIP archive from a stream that subclasses open and extracts its entries into a
 * directory, reporting start, progress and finish to registered listeners. downloadFile builds the
 * target path, calls openInputStream, then writeDistantStream reads the archive entry by entry and
 * writeFile copies each entry. An AtomicBoolean cancel flag is checked between entries and between
 * reads, so another thread can stop the work. onFinish is sent from a finally block whether the
 * download completes, fails or is canceled.
 */
package com.ralvavan.framework.utils.net

import android.os.SystemClock
import android.text.TextUtils
import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.io.FileExt
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipInputStream

abstract class ZipFileDownloader : IHttpDownloadUtils {
    /**
     * Minimum milliseconds between two onProgress calls.
     */
    var PROGRESS_REFRESH_MIN_DELAY = 500
    /**
     * -1 means the length is unknown: the progress percent then stays 0 and the space check sees 0
     * MB.
     */
    protected var _lengthOfFile: Long = -1
    protected var _totalLoadedBytes: Long = 0
    protected var _progressListeners = CopyOnWriteArrayList<ProgressListener>()
    protected var _cancel = AtomicBoolean(false)
    /**
     * Set at construction, so the first progress report waits at least the delay after the object
     * was created.
     */
    private var lastProgressTime: Float

    init {
        lastProgressTime = SystemClock.uptimeMillis().toFloat()
    }

    override fun downloadFile(fileURL: String, directoryPath: String, fileName: String?) {
        var fileName = fileName
        if (TextUtils.isEmpty(fileName)) {
            // A URL ending in /files/book.zip gives book.zip; a URL ending in a slash gives an
            // empty name and falls through to the timestamp name.
            fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length)
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "downloaded_file_" + System.currentTimeMillis()
        }
        // This joined path is handed to writeDistantStream as a directory, so the archive is
        // extracted into a folder with this name rather than saved as one file.
        fileName = directoryPath + File.separator + fileName
        var completed = false
        try {
            // A cancel before starting skips the request entirely and completed stays false.
            if (!isCanceled) {
                try {
                    openInputStream(fileURL).use { `is` ->
                        if (!isCanceled) {
                            performStart(_lengthOfFile)
                            completed = writeDistantStream(`is`, fileName)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // After a cancel a failure is only printed, so the call ends quietly with
                    // onFinish(complete = false); otherwise the exception propagates after
                    // onFinish.
                    if (!isCanceled) {
                        throw e
                    }
                }

            }
        } finally {
            performFinish(_totalLoadedBytes.toInt(), _lengthOfFile.toInt(), completed)
        }
    }

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class)
    private fun checkAvailableSpace(path: String, size: Int) {
        val megabytesAvailable = FileUtils.megabytesAvailable(path)
        // Integer division: 5,242,880 bytes gives 5 MB, anything under 1 MB gives 0, and an
        // unknown length of -1 also gives 0 and passes.
        if (size / 1048576 > megabytesAvailable) {
            throw IHttpDownloadUtils.NotEnoughSpaceDiskException()
        }
    }

    private fun writeDistantStream(inputStream: InputStream, directoryPath: String): Boolean {
        // The three-argument version never reads fileName, so null is harmless.
        return writeDistantStream(inputStream, directoryPath, null)
    }

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class, IOException::class)
    override fun writeDistantStream(inputStream: InputStream, directoryPath: String, fileName: String?): Boolean {
        val directory = FileExt(directoryPath)
        directory.mkdirsIfNotExists()
        checkAvailableSpace(directoryPath, _lengthOfFile.toInt())
        val zis = ZipInputStream(BufferedInputStream(inputStream))
        zis.use({ZipIn ->
            var ze = zis.nextEntry
            // An archive with no entries writes nothing and returns true unless canceled.
            if (ze != null) {
                do {
                    writeFile(zis, directoryPath, ze.name, ze.isDirectory, ze.size, ze.compressedSize)
                    ze = ZipIn.nextEntry
                    // A cancel during an entry ends writeFile's loop early; this check then stops
                    // before the next entry and reports failure.
                    if (isCanceled) {
                        return false
                    }
                } while (ze != null)
            }
        })
        return !isCanceled
    }

    @Throws(IOException::class)
    private fun writeFile(inputStream: InputStream, path: String, fileName: String, isDirectory: Boolean, fileSize: Long = _lengthOfFile, compressedSize: Long = _lengthOfFile) {
        val nameFile = path + File.separator + fileName
        // Runs before anything is written, so an entry such as ../x cannot create files outside
        // path.
        checkEntryInsideDirectory(path, nameFile, fileName)
        if (isDirectory) {
            val d = FileExt(nameFile)
            d.mkdirsIfNotExists()
            return
        } else {
            val buffer = ByteArray(BUF_SIZE)
            val file = FileExt(nameFile)

            file.useTmp() { tmp ->
                val output = BufferedOutputStream(FileOutputStream(tmp))
                output.use {
                    // ZipInputStream returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry.
                    var count = inputStream.read(buffer)
                    while (count > -1) {
                        if (isCanceled) {
                            break
                        }
                        output.write(buffer, 0, count)
                        // progress is counted in compressed bytes, scaled from the uncompressed bytes read
                        _totalLoadedBytes += count.toLong() * compressedSize / fileSize
                        val currentTime = SystemClock.uptimeMillis()
                        // With a 500 ms delay and a last report at 1000, the next report comes
                        // once uptime passes 1500.
                        if (lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime) {
                            // Example: 250 of 1000 bytes loaded gives 25.0; 0 while the length is unknown.
                            performProgress(_totalLoadedBytes.toInt(), _lengthOfFile.toInt(), if (_lengthOfFile > 0) (100 * _totalLoadedBytes / _lengthOfFile).toFloat() else 0f)
                            // Taken after the listeners return, so time spent in them does not
                            // count toward the delay.
                            lastProgressTime = SystemClock.uptimeMillis().toFloat()
                        }
                        if (!isCanceled) {
                            count = inputStream.read(buffer)
                        } else {
                            break
                        }

                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun checkEntryInsideDirectory(path: String, nameFile: String, fileName: String) {
        val base = File(path + File.separator).canonicalFile
        val target = File(nameFile).canonicalFile
        val basePath = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        // The trailing separator stops a sibling such as /data/out2/x from matching base
        // /data/out; an entry resolving to base itself is allowed.
        if (target != base && !target.path.startsWith(basePath)) {
            throw IOException("Zip entry is outside of the target directory: $fileName")
        }
    }

    override fun addProgressListener(listener: ProgressListener) {
        _progressListeners.add(listener)
    }

    override fun removeProgressListener(listener: ProgressListener) {
        _progressListeners.remove(listener)
    }

    fun removeListener(listener: ProgressListener) {
        _progressListeners.remove(listener)
    }

    private fun performStart(fileSize: Long) {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
        // during its callback.
        for (listener in _progressListeners) {
            listener.onStart(fileSize)
        }
    }

    private fun performFinish(bytesLoaded: Int, totalBytes: Int, complete: Boolean) {
        for (listener in _progressListeners) {
            listener.onFinish(bytesLoaded, totalBytes, complete)
        }
    }

    private fun performProgress(bytesLoaded: Int, totalBytes: Int, progressPercent: Float) {
        for (listener in _progressListeners) {
            listener.onProgress(bytesLoaded, totalBytes, progressPercent)
        }
    }

    override fun cancel() {
        // May be called from any thread; the download loops see it at their next check.
        _cancel.set(true)
    }

    override fun isCanceled(): Boolean {
        return _cancel.get()
    }

    override fun setFileSize(fileSize: Long) {
        // openInputStream in a subclass may overwrite this with a positive reported length.
        this._lengthOfFile = fileSize
    }

    companion object {
        protected val BUF_SIZE = 262144
    }
}
