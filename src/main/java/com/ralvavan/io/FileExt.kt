package com.ralvavan.io

import java.util.concurrent.locks.ReentrantLock

/**
 * Runs block only when the receiver exists at call time and always returns the receiver, so calls
 * can be chained.
 */
inline fun <reified T: FileExt> T.applyIfExists(block: T.() -> Unit): T = apply {
    if (this.exists()) block()
}

inline fun <reified T: FileExt> T.applyIfNotExists(block: T.() -> Unit): T = apply {
    if (!this.exists()) block()
}

/**
 * Returns null when the receiver does not exist, which is indistinguishable from block itself
 * returning null.
 */
inline fun <reified T: FileExt, R> T.letIfExists(block: (T) -> R): R? {
    return if (this.exists()) let { block(it) } else null
}

inline fun <reified T: FileExt, R> T.letIfNotExists(block: (T) -> R): R? {
    return if (!this.exists()) let { block(it) } else null
}

// Runs process while holding the lock shared by all callers on the same path.
inline fun lock(f: FileExt, crossinline process: (FileExt) -> Unit) {
    try {
        // The lock is keyed by absolute path, so two objects naming the same file share one lock.
        // It stays in the map: removing it while others wait would let a newcomer lock a fresh one.
        FileExt.ConcurrentMap.getOrPut(f.absolutePath) { ReentrantLock() }.run {
            lock()
            try {
                process(f)
            } finally {
                unlock()
            }
        }
    } catch (e: Exception) {
        // Exceptions from process are printed and swallowed; callers never see them.
        e.printStackTrace()
    }
}

// Runs process only if the path's lock is free right now.
inline fun tryLock(f: FileExt, crossinline process: (FileExt) -> Unit) {
    try {
        FileExt.ConcurrentMap.getOrPut(f.absolutePath) { ReentrantLock() }.run {
            // Does not wait: if another thread holds the lock, process is skipped and nothing
            // signals that.
            if(tryLock()) {
                try {
                    process(f)
                } finally {
                    unlock()
                }
            }
        }
    }  catch (e: Exception) {
        e.printStackTrace()
    }
}
