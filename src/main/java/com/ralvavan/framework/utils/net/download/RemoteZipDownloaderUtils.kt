/*
 * Stream-copy and retry helpers used by the zip downloader. copyToFile writes an input stream into
 * a temporary file from the destination's useTmp while reporting each chunk size, and retry reruns
 * a block a fixed number of times on selected exceptions.
 */
@file:JvmName("RemoteZipDownloaderKt")

package com.ralvavan.framework.utils.net.download

import com.ralvavan.io.FileExt
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass

internal fun InputStream.copyToFile(desFile: FileExt, progress: (Long) -> Unit) = desFile.useTmp { tmp ->
    tmp.outputStream().buffered().use { outputStream ->
        copyTo(outputStream, progress = { progress(it) })
    }
}

fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE, progress: (Long) -> Unit): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // read returns -1 at end of stream; the progress callback gets each chunk's size, not the
    // running total.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        progress(bytes.toLong())
        bytes = read(buffer)
    }
    return bytesCopied
}

fun retry(
    attempt: Int = 3,
    sleep: Long = 0L,
    excludedExceptions: List<KClass<out Exception>> = listOf(CancellationException::class, InterruptedIOException::class),
    includedExceptions: List<KClass<out Exception>> = listOf(Exception::class),
    block: () -> Unit
) {
    try {
        block()
    } catch (e: Exception) {
        // With the default attempt of 3, the block runs up to four times: attempts 3, 2 and 1
        // retry and attempt 0 rethrows.
        if (attempt > 0) {
            // A listed class also matches its subclasses; an exception in neither list is rethrown.
            when {
                // Exclusion wins over inclusion, so cancellation and interrupted I/O, though they
                // are Exceptions, are never retried.
                excludedExceptions.any { it.isInstance(e) } -> throw e
                includedExceptions.any { it.isInstance(e) } -> {
                    if (sleep > 0L)
                        Thread.sleep(sleep)
                    retry(attempt - 1, sleep, excludedExceptions, includedExceptions, block)
                }
                else -> throw e
            }
        } else throw e
    }
}
