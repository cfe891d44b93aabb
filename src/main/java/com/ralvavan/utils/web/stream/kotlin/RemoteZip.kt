/*
 * Opens a ZIP archive on an HTTP server and reads its table of contents without downloading the
 * whole file. The secondary constructor sends a HEAD request for the size, then ranged GETs from
 * the tail that grow backwards until the end of central directory record parses. It then fetches
 * any missing bytes so one buffer spans from the central directory start to the end of the file,
 * and parses that buffer into a ZipModel that the lazy properties expose. A shared OkHttp client
 * serves every request, and a cancel flag is checked between network steps.
 */
package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.exception.ZipException
import com.ralvavan.utils.web.stream.model.EndCentralDirRecord
import com.ralvavan.utils.web.stream.model.FileHeader
import com.ralvavan.utils.web.stream.model.HeaderByteReader
import com.ralvavan.utils.web.stream.model.ZipModel
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.http.HttpHeaders
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class RemoteZip() : Serializable {
    /**
     * All network work runs synchronously here, so construction blocks. The first callback fires
     * before the HEAD request and the second before the ranged fetches.
     */
    constructor(url: String, onStartFetchContentLength: () -> Unit = {}, onStartFetchCentralDirectory: () -> Unit = {}) : this() {
        this.url = url
        onStartFetchContentLength()
        zipModel = parseCentralDirectory(onStartFetchCentralDirectory)
    }

    /**
     * These lazy views read zipModel on first access. Only the secondary constructor sets
     * zipModel, so with the no-arg constructor that access throws.
     */
    val contentLength: Long by lazy { zipModel.contentLength }

    /**
     * Tail block sizes are tried in order: index 0 sizes the first fetch, and each retry moves to
     * the next entry.
     */
    private var fetchBytesSize = intArrayOf(256, 1024, 1024 * 64)

    val filesHeaderList: ArrayList<FileHeader> by lazy {
        zipModel.centralDirectory?.fileHeaders ?: ArrayList()
    }

    val filesHeaderMap: Map<String, FileHeader> by lazy {
        zipModel.mappedFileHeaders ?: HashMap()
    }

    /**
     * The flag is atomic so that a cancel() from another thread is seen by the fetch loop and by
     * interruptIfCanceled.
     */
    private val _canceled = AtomicBoolean(false)
    private val isCanceled: Boolean
        get() = _canceled.get()


    lateinit var url: String
    private lateinit var zipModel: ZipModel

    @Throws(IOException::class)
    private fun requestContentLength(): Long {
        val request: Request = Request.Builder().url(url).head().build()
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Unexpected code ${response.code()}")
            }
            val contentLength = HttpHeaders.contentLength(response)
            // A zero or negative length is rejected because every tail offset below is computed
            // from it.
            if (contentLength <= 0) {
                throw ZipException("Invalid File")
            }
            return contentLength
        }
    }

    /**
     * Fetches growing blocks from the end of the remote file until the end of central
     * directory record is found, then downloads and parses the central directory.
     */
    @Throws(IOException::class)
    private fun parseCentralDirectory(onStartFetchCentralDirectory: () -> Unit): ZipModel {
        val contentLength = requestContentLength()
        onStartFetchCentralDirectory()
        var offsetOfStartOfCentralDirectory: Long
        var offsetOfEnd: Long
        // 22 bytes: minimal size of the end of central directory record
        var offsetOfStart = maxOf(0L, contentLength - fetchBytesSize[0] - 22)
        var bytes: ByteArray? = null
        offsetOfEnd = contentLength

        var endCentralDirRecord = EndCentralDirRecord()
        var found = false
        var i = 0
        // Cancellation ends the loop early. interruptIfCanceled then raises CancellationException,
        // unless the offset check throws first.
        while (!found && !isCanceled) {
            try {
                val request: Request = Request.Builder().url(url).header("Range", "bytes=$offsetOfStart-$offsetOfEnd").build()
                okHttpClient.newCall(request).execute().use { response ->
                    val currentBytes = response.body()?.bytes()
                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                        byteArrayOutputStream.write(currentBytes)
                        // Each new block lies just before the bytes already fetched, so writing it
                        // first keeps the buffer contiguous and ending at the file end.
                        if (bytes != null) {
                            byteArrayOutputStream.write(bytes)
                        }
                        bytes = byteArrayOutputStream.toByteArray()


                        ByteArrayInputStream(bytes).use { byteArrayInputStream ->
                            val headerByteReader = HeaderByteReader(byteArrayInputStream, bytes!!.size, contentLength)
                            endCentralDirRecord = headerByteReader.readEndOfCentralDirectoryRecord()

                            found = true
                        }
                    }
                }
            } catch (ex: ZipException) {
                // code 7: record not in the fetched range, fetch a larger block just before it
                if (ex.code == 7) {
                    // Block sizes grow 256, 1024, 65536. The reader scans only the last 3000 bytes,
                    // so once the whole file or a 65536 block is fetched, more bytes cannot help.
                    if (offsetOfStart <= 0 || i == fetchBytesSize.size - 1) {
                        throw ex
                    }
                    if (i < fetchBytesSize.size - 1) {
                        i++
                    }
                    // Continuing the 100000-byte example, one miss gives 98697-99721 and a second
                    // gives 33160-98696. A third miss finds i at the last index and rethrows.
                    offsetOfEnd = offsetOfStart - 1
                    offsetOfStart = maxOf(0L, offsetOfEnd - fetchBytesSize[i])
                } else {
                    ex.printStackTrace()
                    throw ex
                }
            }
        }

        offsetOfStartOfCentralDirectory = endCentralDirRecord.offsetOfStartOfCentralDir
        // The record's central directory offset must point inside the file before it is used to
        // slice or fetch.
        if (offsetOfStartOfCentralDirectory < 0 || offsetOfStartOfCentralDirectory >= contentLength) {
            throw ZipException("Invalid File")
        }
        interruptIfCanceled()
        return ByteArrayOutputStream().use { out ->
            if (offsetOfStartOfCentralDirectory < offsetOfStart) {
                val request: Request = Request.Builder().url(url).header("Range", "bytes=$offsetOfStartOfCentralDirectory-${offsetOfStart - 1}").build()
                okHttpClient.newCall(request).execute().use { response ->
                    val requiredBytes = response.body()?.bytes()
                    out.write(requiredBytes)
                    if (bytes != null) {
                        out.write(bytes)
                    }
                }
            } else {
                // Otherwise the directory starts inside the tail; for example, a tail starting at
                // 99722 and a directory at 99800 skips the first 78 bytes.
                if (offsetOfStartOfCentralDirectory - offsetOfStart > bytes!!.size) {
                    throw ZipException("Invalid File")
                }
                out.write(bytes, (offsetOfStartOfCentralDirectory - offsetOfStart).toInt(), bytes!!.size - (offsetOfStartOfCentralDirectory - offsetOfStart).toInt())
            }
            val remainingData: ByteArray = out.toByteArray()

            interruptIfCanceled()

            ByteArrayInputStream(remainingData).use { input ->
                val headerReader = HeaderByteReader(input, remainingData.size, contentLength)
                val headers = headerReader.readAllHeaders()
                // The length from the HEAD request is stored on the model so that contentLength
                // can return it without another request.
                headers.contentLength = contentLength

                headers
            }
        }
    }

    private fun interruptIfCanceled() {
        if (isCanceled) {
            throw CancellationException("Central Directory parsing has been canceled")
        }
    }

    fun cancel() {
        _canceled.set(true)
    }

    companion object {
        /**
         * One client serves all instances, so their requests share its connection pool.
         */
        val okHttpClient = OkHttpClient()
    }
}
