package com.ralvavan.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import org.apache.commons.io.FileUtils;

/**
 * Opens the files of a downloaded document for reading. One factory is set up per document and
 * key (getInstance(documentPath, key)), in each process that reads it. The documents of this app
 * are stored as they are: no file carries an encryption the factory decrypts, so files are read as
 * stored, whatever the key. A file of an issue being streamed is fetched out of its remote zip
 * the first time it is opened.
 */
public class InputStreamFactory {

    /**
     * One factory per process: asking for another document or key replaces it.
     */
    private static InputStreamFactory sInstance;

    private final String _documentPath;
    private final String _key;

    private InputStreamFactory(String documentPath, String key) {
        _documentPath = documentPath;
        _key = key;
    }

    public static synchronized InputStreamFactory getInstance() {
        if (sInstance == null) {
            // Makes a factory with no document or key only when none exists; otherwise it returns
            // the current one, whatever its document.
            sInstance = new InputStreamFactory(null, null);
        }
        return sInstance;
    }

    /**
     * @return the factory of the document, set up with its key
     */
    public static synchronized InputStreamFactory getInstance(String documentPath, String key) {
        // A null path or key never equals a stored null here, so calls passing null build a new
        // factory each time.
        if (sInstance == null || !String.valueOf(documentPath).equals(sInstance._documentPath) || !String.valueOf(key).equals(sInstance._key)) {
            sInstance = new InputStreamFactory(documentPath, key);
        }
        return sInstance;
    }

    /**
     * Forgets the document and key set up.
     */
    public static synchronized void release() {
        sInstance = null;
    }

    public InputStream createInputStream(File file) throws IOException {
        return new FileInputStream(local(file));
    }

    public InputStream createInputStreamWithoutDecryption(File file) throws IOException {
        // Reads the same bytes as createInputStream, since stored files are not encrypted.
        return new FileInputStream(local(file));
    }

    /**
     * @return the file, first fetched through the stream manager when it is not on disk and its
     *         issue's folder is the one streamed (marked ".streamable")
     */
    public static File local(File file) {
        try {
            ZaveStreamManager stream = ZaveStreamManager.getInstance();
            String folder = stream.getZaveDestination();
            // Only a missing file under the streamed folder, with that folder's ".streamable"
            // marker present, is fetched; other files are returned as they are, existing or not.
            if (!file.exists() && file.getPath().startsWith(folder + File.separator) && new File(folder, ".streamable").exists()) {
                // The stream is opened only after this returns.
                stream.blockingDownload(file.getPath());
            }
        } catch (NotInitializedException e) {
            // no issue is streamed
        }
        return file;
    }

    /**
     * @return true when the file is stored encrypted; no file of this app's documents is
     */
    public boolean isCrypted(String path) {
        return false;
    }

    /**
     * @return where the PDF data starts in the stored file
     */
    public int getPdfOffsetCrypted(String path) {
        // Stored files are not encrypted, so the data always starts at 0.
        return 0;
    }

    /**
     * @return the size of the PDF data in the stored file
     */
    public int getSizeCryptedOf(String path) {
        // The length is cast to int; a missing file gives 0.
        return (int) new File(path).length();
    }

    /**
     * @return the PDF data of the stored file, decrypted
     */
    public byte[] getPdfDecryptedData(String path) throws IOException {
        // Reads the whole file into memory, with nothing to decrypt.
        return FileUtils.readFileToByteArray(new File(path));
    }
}
