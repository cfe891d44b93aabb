package com.ralvavan.utils.web.stream;

import com.ralvavan.io.FileExt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stream of one entry of a remote zip. The entry is first written to its local path, so that
 * it is read from the network once and then served from disk; the stream then reads that file.
 */
public class ReadAndWriteInputStream extends InputStream {

    /**
     * Local paths being written right now, with the bytes written so far.
     */
    public static final ConcurrentHashMap<String, Long> InputStreamProcessingMap = new ConcurrentHashMap<String, Long>();

    /**
     * Bytes of the entry written to the local file.
     */
    public long length;

    /**
     * What this stream reads: the entry's data while it is copied, then the local file.
     */
    InputStream in;

    /**
     * @param in   the entry's data, positioned at its start
     * @param path the local path of the entry
     */
    public ReadAndWriteInputStream(InputStream in, String path) throws IOException {
        // The order matters. in must hold the entry's data while the copy runs, and it is switched
        // to the local file only after useTmp returns.
        this.in = in;
        FileExt file = new FileExt(path);
        file.useTmp(new CopyToFileAction(this, file));
        // Opened after the copy, so reads see the whole written file. If the copy throws, the
        // constructor throws and no file stream is opened.
        this.in = new FileInputStream(file);
    }

    @Override
    public int read() throws IOException {
        // Once the constructor has returned, every read comes from the local file, not the
        // network.
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
