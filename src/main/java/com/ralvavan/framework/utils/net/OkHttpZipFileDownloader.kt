/*
 * Supplies the HTTP input stream for ZipFileDownloader's download-and-extract flow using one
 * shared OkHttp client. openInputStream keeps the response body in a field so that downloadFile
 * can close it after the base class has finished or failed, and it records a reported content
 * length as the expected size.
 */
package com.ralvavan.framework.utils.net

import com.ralvavan.framework.utils.net.exceptions.HttpException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class OkHttpZipFileDownloader : ZipFileDownloader() {

    internal var _responseBody: ResponseBody? = null

    init {
        _progressListeners = CopyOnWriteArrayList()
    }

    override fun cancel() {
        _cancel.compareAndSet(false, true)
    }

    override fun downloadFile(fileURL: String, directoryPath: String, fileName: String?) {
        try {
            super.downloadFile(fileURL, directoryPath, fileName)
        } finally {
            // Runs even when the base download throws, and clearing the field keeps a later
            // download from closing a stale body.
            _responseBody?.close()
            _responseBody = null
        }
    }

    override fun openInputStream(url: String): InputStream {
        // Resets the loaded-byte count for each request.
        _totalLoadedBytes = 0

        val request = Request.Builder().url(url).build()

        val response = okHttpClient.newCall(request).execute()
        _responseBody = response.body()
        // Any status other than 200, including other 2xx codes, throws HttpException with that
        // code; the stored body is still closed by downloadFile.
        if (_responseBody == null || response.code() != 200) {
            throw HttpException(response.code())
        }

        val length = _responseBody!!.contentLength()
        // contentLength reports -1 when unknown, so only a positive length replaces the previous
        // value.
        if (length > 0)
            _lengthOfFile = length

        return _responseBody!!.byteStream()
    }

    companion object {
        /**
         * Shared by all instances, with 10 s connect and 15 s read timeouts; only code in the same
         * module can replace it.
         */
        var okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            internal set
    }
}
