/*
 * Checks two behaviours of FileExt on real files in a JUnit temporary folder. The first is useTmp,
 * which lets a block write a temporary file and puts that file in place of the target only when
 * the block returns. The second is the pair of top-level lock and tryLock functions, which keep
 * callers of one path apart. The lambdas return Unit.INSTANCE because they are Kotlin functions
 * returning Unit, and the helpers wrap checked exceptions so that those lambdas can throw them.
 */
package com.ralvavan.io;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class FileExtTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void useTmpReplacesTheFileOnlyWhenTheWriteSucceeds() throws Exception {
        FileExt file = new FileExt(new File(_tmp.getRoot(), "sub/data.txt").getPath());

        file.useTmp(tmp -> write(tmp, "first"));
        // The block throws after it has written, so the exception must reach the caller and the
        // target must keep the text of the first write.
        assertThrows(UncheckedIOException.class, () -> file.useTmp(tmp -> {
            write(tmp, "partial");
            throw new UncheckedIOException(new IOException("cut"));
        }));

        assertEquals("first", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Only data.txt may remain in the parent directory, so the failed write must not leave its
        // temporary file behind.
        assertArrayEquals(new String[]{"data.txt"}, file.getParentFile().list());
    }

    @Test
    public void lockKeepsCallersOfOnePathApartAndTryLockSkipsWhileItIsHeld() throws Exception {
        FileExt file = new FileExt(new File(_tmp.getRoot(), "locked").getPath());
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger mostInside = new AtomicInteger();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 20; i++) {
                    // Each call builds a new FileExt for the same path, so the exclusion must hold
                    // across objects and not only on one instance. mostInside records the highest
                    // number of threads seen inside at once, and 4 threads with 20 passes each
                    // give it chances to pass 1.
                    FileExtKt.lock(new FileExt(file.getPath()), f -> {
                        mostInside.accumulateAndGet(inside.incrementAndGet(), Math::max);
                        sleep(1);
                        inside.decrementAndGet();
                        return Unit.INSTANCE;
                    });
                }
            });
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(1, mostInside.get());

        AtomicBoolean ran = new AtomicBoolean();
        // While the lock is held, another thread's tryLock must return without running its block.
        // If it waited instead, the join inside the lock would never end.
        FileExtKt.lock(file, f -> {
            Thread other = new Thread(() -> FileExtKt.tryLock(file, g -> { ran.set(true); return Unit.INSTANCE; }));
            other.start();
            join(other);
            return Unit.INSTANCE;
        });
        assertFalse(ran.get());
        // Once the lock is released, tryLock on the same thread runs its block.
        FileExtKt.tryLock(file, f -> { ran.set(true); return Unit.INSTANCE; });
        assertTrue(ran.get());
    }

    private static Unit write(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Unit.INSTANCE;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
