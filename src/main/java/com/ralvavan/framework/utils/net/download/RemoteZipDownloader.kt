/*
 * Downloads a remote zip archive entry by entry into a destination folder, skipping entries whose
 * files already exist. download first reads the archive length and entry headers through the
 * lazily built RemoteZip, checks disk space, counts present entries as done and groups the missing
 * ones into runs of adjacent entries. One RemoteZipInputStream then fetches each entry in order
 * and retries failed ones, while start, progress and finish events report byte counts against the
 * archive length. cancel sets a shared flag that is checked while the archive metadata is fetched
 * and after each entry, which ends the download with a CancellationException.
 */
package com.ralvavan.framework.utils.net.download

import com.ralvavan.events.kotlin.Event
import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.io.FileExt
import com.ralvavan.utils.web.stream.kotlin.RemoteZip
import com.ralvavan.utils.web.stream.kotlin.RemoteZipInputStream
import com.ralvavan.utils.web.stream.model.FileHeader
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class RemoteZipDownloader(private val fileURL: String, private val destinationPath: String) : Downloader {

    /**
     * Built on first use, which is the contentLength read in download; both callbacks throw if
     * cancel was called, so a cancel can stop the metadata fetch.
     */
    private val remoteZip: RemoteZip by lazy {
        RemoteZip(
            fileURL,
            onStartFetchContentLength = { interruptIfCanceled() },
            onStartFetchCentralDirectory = { interruptIfCanceled() }
        )
    }

    override val startEvent: Event<ProgressEvent> by lazy {
        Event<ProgressEvent>()
    }

    override val progressEvent: Event<ProgressEvent> by lazy {
        Event<ProgressEvent>()
    }

    override val finishEvent: Event<ProgressEvent> by lazy {
        Event<ProgressEvent>()
    }

    /**
     * Atomic so that a cancel from another thread is seen by the downloading thread.
     */
    private val _canceled = AtomicBoolean(false)
    val isCanceled get() = _canceled.get()

    override fun download() {
        var downloadedBytes = 0L
        // Requires 1.3 times the archive length to be free, e.g. a 100 MiB archive needs 130 MB
        // available.
        checkAvailableSpace(destinationPath, remoteZip.contentLength * 1.3)
        // Files already present on disk count as downloaded
        val presentAndMissing = remoteZip.filesHeaderList
            .partition { createDestFile(it).exists() }
            .also {
                it.first.forEach { fileHeader -> downloadedBytes += fileHeader.compressedSize }
            }
        // The percentage is bytes times 100 over the archive length, e.g. 250 of 1000 bytes gives
        // 25.0.
        startEvent.handle(ProgressEvent(downloadedBytes, remoteZip.contentLength, downloadedBytes * 100 / remoteZip.contentLength.toFloat()))
        // A progress event is sent up front only when some entries are already on disk.
        if (downloadedBytes > 0)
            progressEvent.handle(ProgressEvent(downloadedBytes, remoteZip.contentLength, downloadedBytes * 100 / remoteZip.contentLength.toFloat()))
        // When nothing is present, all headers form one run with offset 0L; otherwise only the
        // missing headers are grouped.
        val contiguousHeaders = if (presentAndMissing.second.size != remoteZip.filesHeaderList.size)
            computeContiguousHeaders(presentAndMissing.second)
        else listOf(Pair(remoteZip.filesHeaderList, 0L))

        RemoteZipInputStream(remoteZip).use {
            for (headerRange in contiguousHeaders) {
                // Passed to fetchFile so the stream knows whether this entry shares its run with
                // others.
                val hasMultipleHeaders = headerRange.first.size > 1
                for (header in headerRange.first) {
                    // Each entry is retried on its own, waiting one second between tries. A retry
                    // fetches the entry again from its header, and its count starts again too.
                    val bytesBeforeEntry = downloadedBytes
                    retry(sleep = 1000L) {
                        downloadedBytes = bytesBeforeEntry
                        it.fetchFile(fileHeader = header, isPartOfContiguousHeaders = hasMultipleHeaders)
                        val destFile = createDestFile(header)
                        if (header.isDirectory) {
                            // A directory adds 0 bytes to the count.
                            createDirectory(destFile) { downloadedBytes += it }
                        } else {
                            it.copyToFile(destFile) {
                                downloadedBytes += it
                                progressEvent.handle(
                                    ProgressEvent(
                                        downloadedBytes,
                                        remoteZip.contentLength,
                                        downloadedBytes * 100 / remoteZip.contentLength.toFloat()
                                    )
                                )
                            }
                        }
                    }
                    // CancellationException is excluded from retry, so a cancel here ends the
                    // loops, closes the stream and skips the finish event.
                    interruptIfCanceled()
                }
            }
        }
        // Reports 100 regardless of the summed byte count.
        finishEvent.handle(ProgressEvent(downloadedBytes, remoteZip.contentLength, 100f))
    }

    private fun createDirectory(desFile: FileExt, progress: (Long) -> Unit) {
        desFile.mkdirsIfNotExists()
        progress(0)
    }

    // Groups headers whose local entries follow each other directly in the archive
    private fun computeContiguousHeaders(fileHeaders: List<FileHeader>): List<Pair<List<FileHeader>, Long>> =
        buildList {
            if (fileHeaders.isNotEmpty()) {
                var currentIndex = 0
                while (currentIndex < fileHeaders.size) {
                    var lastHeader = fileHeaders[currentIndex]
                    val headerRange = mutableListOf(fileHeaders[currentIndex])
                    // Extends the run while the next header starts exactly where the last one
                    // ends; e.g. entries spanning 0..100, 100..250 and 400..500 give runs [first,
                    // second] ending at 250 and [third] ending at 500.
                    while (currentIndex < fileHeaders.size - 1 && fileHeaders[currentIndex + 1].offsetLocalHeader == lastHeader.endOffsetLocalHeader) {
                        lastHeader = fileHeaders[++currentIndex]
                        headerRange.add(lastHeader)
                    }
                    // Each pair holds the run's headers and the end offset of its last header.
                    add(Pair(headerRange, lastHeader.endOffsetLocalHeader))
                    currentIndex++
                }
            }
        }

    private fun createDestFile(header: FileHeader): FileExt {
        val path = "$destinationPath/${header.fileName ?: ""}"
        // Canonical paths resolve ".." and links, so an entry name like "../x" lands outside the
        // base and is rejected.
        val basePath = File("$destinationPath/").canonicalPath
        val targetPath = File(path).canonicalPath
        // The trailing separator stops a sibling such as "/data/out2" from passing as inside
        // "/data/out"; an entry resolving to the base itself is allowed.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (targetPath != basePath && !targetPath.startsWith(prefix))
            throw IOException("Zip entry is outside of the destination folder: ${header.fileName}")
        return FileExt(path)
    }

    fun cancel() {
        _canceled.set(true)
    }

    private fun interruptIfCanceled() {
        if (isCanceled)
            throw CancellationException("Central Directory parsing has been canceled")
    }

    private fun checkAvailableSpace(path: String, bytesToDownload: Double) {
        if (bytesToDownload / (1024 * 1024) > FileUtils.megabytesAvailable(path))
            throw IHttpDownloadUtils.NotEnoughSpaceDiskException()
    }
}
