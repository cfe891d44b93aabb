/*
 * Drives UnzipTask under Robolectric against zips built in a temporary folder. Each run registers
 * the test's listener fields, executes the task and pumps the main looper until the complete event
 * sets _done or an error is recorded. The tests then check the extracted tree, the progress
 * reports, and whether the source zip was removed or kept. A separate test calls the static unzip
 * helper for its true/false result and for its IOException on damaged data.
 */
package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.tasks.SimpleProgress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private final Context _context = RuntimeEnvironment.getApplication();

    // Fields, since the task holds its listeners only weakly.
    private final List<SimpleProgress> _progress = new ArrayList<>();
    /**
     * Filled by _onError. run stops polling as soon as this list is non-empty, so it has to be
     * cleared between two runs in one test.
     */
    private final List<Exception> _errors = new ArrayList<>();
    /**
     * Set by _onAllComplete and never reset, so after one completed run a later run in the same
     * test would return at once.
     */
    private boolean _done;
    private final GenericEvent<SimpleProgress> _onProgress = (sender, args) -> _progress.add(args.getValue1());
    private final GenericEvent<Exception> _onError = (sender, args) -> _errors.add(args.getValue1());
    private final SimpleEvent _onAllComplete = sender -> _done = true;

    @Before
    public void setUp() {
        // 400 MB free on the external storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void unzipsWithProgress() throws Exception {
        // Holds two file entries and no explicit directory entry: a.txt of 30000 bytes (10
        // characters times 3000) and dir/b.txt.
        File zip = zip("issue.zip", "a.txt", repeat("0123456789", 3000), "dir/b.txt", "hello");
        File target = new File(_tmp.getRoot(), "issue");

        run(new UnzipTask(_context, zip.getPath(), target.getPath(), true));
        assertTrue(_done);

        assertEquals("hello", read(new File(target, "dir/b.txt")));
        assertEquals(30000, new File(target, "a.txt").length());
        assertTrue(new File(target, ".nomedia").exists());
        // After success, no sibling folder with a _tmp suffix may be left beside the target, and
        // the source zip is gone.
        assertFalse(new File(target.getPath() + "_tmp").exists());
        assertFalse(zip.exists());

        assertEquals("Unzipping…", _progress.get(0).getTitle());
        int last = -1;
        // Progress may never go backwards. last starts at -1, so a first value of 0 still passes.
        for (SimpleProgress progress : _progress) {
            assertTrue(progress.getProgress() >= last);
            last = progress.getProgress();
        }
        SimpleProgress done = _progress.get(_progress.size() - 1);
        assertEquals("Done", done.getTitle());
        // The zip holds exactly a.txt and dir/b.txt, so the final count reads two of two.
        assertEquals("2 / 2", done.getSubtitle());
        assertEquals(100, done.getProgress());
        assertTrue(_progress.size() > 3);
    }

    @Test
    public void brokenZipIsReportedAndKept() throws Exception {
        File truncated = zip("cut.zip", "a.txt", repeat("abc", 1000));
        try (RandomAccessFile file = new RandomAccessFile(truncated, "rw")) {
            // Keeping only the first half drops the end of the archive, where its central
            // directory sits.
            file.setLength(file.length() / 2);
        }
        run(new UnzipTask(_context, truncated.getPath(), new File(_tmp.getRoot(), "cut").getPath(), true));
        // If the run had ended by completing instead, get(0) would throw on the empty list.
        assertTrue(_errors.get(0) instanceof UnzipIOException);
        assertTrue(truncated.exists());

        // an entry escaping the target fails the whole run: nothing is left, and the zip is kept
        _errors.clear();
        // The clear above is needed because run stops waiting once _errors is non-empty, so the
        // first case's error would otherwise end this run at once. ../escaped.txt would resolve
        // into the temp root beside the target.
        File escaping = zip("escaping.zip", "ok.txt", "ok", "../escaped.txt", "x");
        File target = new File(_tmp.getRoot(), "escaping");
        run(new UnzipTask(_context, escaping.getPath(), target.getPath(), true));
        assertTrue(_errors.get(0) instanceof UnzipIOException);
        assertTrue(escaping.exists());
        // Even ok.txt, which comes before the bad entry, may not survive: the target folder must
        // not exist at all.
        assertFalse(target.exists());
        assertFalse(new File(_tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void directoryEntryAfterItsFilesKeepsThem() throws Exception {
        // The empty dir/ entry comes after dir/b.txt, so handling it must not wipe the folder that
        // is already filled.
        File zip = zip("late.zip", "dir/b.txt", "hello", "dir/", "");
        File target = new File(_tmp.getRoot(), "late");

        run(new UnzipTask(_context, zip.getPath(), target.getPath(), true));

        assertTrue(_done);
        assertEquals("hello", read(new File(target, "dir/b.txt")));
    }

    @Test
    public void staticUnzipReportsWhatItCouldNotExtract() throws Exception {
        File zip = zip("static.zip", "a.txt", "hello");
        File out = _tmp.newFolder("out");

        // Returns false when the target folder does not exist, and next when the requested name is
        // not in the zip.
        assertFalse(UnzipTask.unzip(zip.getPath(), new File(_tmp.getRoot(), "missing").getPath(), new String[]{"a.txt"}));
        assertFalse(UnzipTask.unzip(zip.getPath(), out.getPath(), new String[]{"b.txt"}));
        assertTrue(UnzipTask.unzip(zip.getPath(), out.getPath(), new String[]{"a.txt"}));
        assertEquals("hello", read(new File(out, "a.txt")));

        // a damaged entry is an error, not a short file: its deflated data starts after the
        // 30-byte local header and the name
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.seek(30 + "a.txt".length());
            // Five zero bytes overwrite the start of a.txt's compressed data.
            file.write(new byte[5]);
        }
        assertThrows(IOException.class, () -> UnzipTask.unzip(zip.getPath(), out.getPath(), new String[]{"a.txt"}));
    }

    private void run(UnzipTask task) {
        // The listeners are the test's fields, so the weak references stay reachable for the whole
        // run.
        task.addWeakProgressListener(_onProgress);
        task.addWeakExceptionListener(_onError);
        task.addWeakAllTasksCompleteListener(_onAllComplete);
        task.execute();
        // Waits at most 10 seconds. The loop ends on completion or on the first recorded error,
        // whichever comes first.
        long end = System.currentTimeMillis() + 10000;
        while (!_done && _errors.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Robolectric's main looper runs posted work only when idled, so anything the task
            // posts to the main thread reaches the listeners during this loop. The short sleep
            // gives other threads time.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A zip of (name, content) pairs. */
    private File zip(String name, String... entries) throws IOException {
        File file = _tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // entries are read as name/content pairs. An odd count throws
            // ArrayIndexOutOfBoundsException on the missing content.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static String repeat(String text, int times) {
        // new char[times] is times NUL characters, each replaced by text. For example,
        // repeat("ab", 3) gives "ababab", and times 0 gives an empty string.
        return new String(new char[times]).replace("\0", text);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
