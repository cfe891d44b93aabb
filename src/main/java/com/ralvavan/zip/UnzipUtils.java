package com.ralvavan.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.commons.io.IOUtils;

/**
 * Contains utility functions to unzip files
 */
public class UnzipUtils {

    /**
     * copy source input stream to dest using apache IOUtils.copy
     *
     * @param source input stream to copy
     * @param dest   file to copy to
     * @throws IOException thrown when there is an error writing the output file
     */
    public static void copyFileFromApacheMethod(final InputStream source, final File dest) throws IOException {

        // Creating the file first is redundant with FileOutputStream but leaves an empty file if
        // the copy then fails.
        if (!dest.exists()) {
            dest.createNewFile();
        }

        BufferedOutputStream dstOutStream = null;
        BufferedInputStream srcInStream = null;

        try {
            // Closing this wrapper also closes the caller's source stream.
            srcInStream = new BufferedInputStream(source);
            dstOutStream = new BufferedOutputStream(new FileOutputStream(dest));
            IOUtils.copy(srcInStream, dstOutStream);
            dstOutStream.flush();
        } finally {
            // Output is closed before input; close errors are printed, not thrown, but a copy
            // error still propagates.
            if (dstOutStream != null) {
                try {
                    dstOutStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (srcInStream != null) {
                try {
                    srcInStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copy source to dest using NIO method with ByteBuffer
     * Use fastcopy method
     *
     * @param source to copy
     * @param dest   to copy to
     * @throws IOException thrown when there is an error writing the output file
     */
    public static void copyFileFromNIOMethod(final InputStream source, final File dest) throws IOException {
        if (!dest.exists()) {
            dest.createNewFile();
        }

        FileChannel outChannel = null;
        ReadableByteChannel inChannel = null;

        try {
            // Closing this channel in finally also closes the caller's source stream.
            inChannel = Channels.newChannel(source);
            FileOutputStream fileOutputStream = new FileOutputStream(dest);
            outChannel = fileOutputStream.getChannel();
            // The FileOutputStream is closed only through its channel; if getChannel failed it
            // would stay open.
            fastChannelCopy(inChannel, outChannel);

        } finally {
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }

        }
    }

    /**
     * fastest file copy method
     *
     * @param src  source to copy
     * @param dest dest to copy to
     * @throws IOException error writing output file
     */
    public static void fastChannelCopy(final ReadableByteChannel src, final WritableByteChannel dest) throws IOException {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
        // compact keeps bytes a partial write left behind, so none are lost between reads.
        while (src.read(buffer) != -1) {
            ((Buffer) buffer).flip();
            dest.write(buffer);
            buffer.compact();
        }
        ((Buffer) buffer).flip();
        while (buffer.hasRemaining()) {
            dest.write(buffer);
        }
    }

}
