package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.model.FileHeader
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Reads the data of the entries of a remote zip, one at a time, through HTTP range requests.
 * Entries that follow each other in the archive are read from one request.
 */
class RemoteZipInputStream(private val remoteZip: RemoteZip) : InputStream() {

    private var response: Response? = null
    private var zipInputStream: ZipInputStream? = null

    /**
     * Where the entry after the current one starts, while the current request can go on to it;
     * -1 when it cannot.
     */
    private var nextOffset = -1L

    /**
     * Positions the stream at the start of the data of fileHeader. With isPartOfContiguousHeaders,
     * the request runs to the end of the archive so that the following entries reuse it.
     */
    @Throws(IOException::class)
    fun fetchFile(fileHeader: FileHeader, isPartOfContiguousHeaders: Boolean) {
        val current = zipInputStream
        // The open response is reused only when this entry starts exactly where the previous one
        // ended within it.
        if (current != null && isPartOfContiguousHeaders && fileHeader.offsetLocalHeader == nextOffset) {
            // Cleared first, so a name mismatch falls through to a fresh request.
            nextOffset = -1L
            // nextEntry skips what is left of the current entry and reads the next local header
            // from the same response.
            if (current.nextEntry?.name == fileHeader.fileName) {
                // The last entry has no end offset, so nothing can follow it on this response.
                nextOffset = if (fileHeader.endOffsetLocalHeader > 0) fileHeader.endOffsetLocalHeader else -1L
                return
            }
        }
        // Drops any open response before a new range request.
        close()
        // Range bounds are inclusive; the last entry (no end offset) runs to the end of the file.
        val end = if (!isPartOfContiguousHeaders && fileHeader.endOffsetLocalHeader > 0) "${fileHeader.endOffsetLocalHeader - 1}" else ""
        val request = Request.Builder().url(remoteZip.url).header("Range", "bytes=${fileHeader.offsetLocalHeader}-$end").build()
        val newResponse = RemoteZip.okHttpClient.newCall(request).execute()
        response = newResponse
        val body = newResponse.body()
        // Only 206 is accepted. A 200 would carry the whole archive from byte 0, and the entry
        // would not come first.
        if (newResponse.code() != 206 || body == null) {
            close()
            throw IOException("Unexpected code ${newResponse.code()} for a range of ${remoteZip.url}")
        }
        val stream = ZipInputStream(body.byteStream())
        zipInputStream = stream
        // The range must begin with the local header of the named entry.
        if (stream.nextEntry?.name != fileHeader.fileName) {
            close()
            throw IOException("Entry ${fileHeader.fileName} not found at ${fileHeader.offsetLocalHeader}")
        }
        if (isPartOfContiguousHeaders && fileHeader.endOffsetLocalHeader > 0) {
            nextOffset = fileHeader.endOffsetLocalHeader
        }
    }

    /**
     * -1, as at end of stream, before fetchFile or after close.
     */
    override fun read(): Int = zipInputStream?.read() ?: -1

    override fun read(b: ByteArray, off: Int, len: Int): Int = zipInputStream?.read(b, off, len) ?: -1

    override fun close() {
        nextOffset = -1L
        // The response owns the body stream, and closing the response releases it and the
        // connection.
        zipInputStream = null
        response?.close()
        response = null
    }
}
