package com.ralvavan.testutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The zip of the download tests: two files of random bytes, one in a folder.
 */
public class TestZips {

    /** Entry names to contents, in zip order; a null content is a directory. */
    public static Map<String, byte[]> entries() {
        // Insertion order is kept, and it becomes the order of the entries in the zip.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("a.txt", bytes(30_000, 1));
        // The trailing slash makes this ZipEntry a directory; it has no data.
        entries.put("dir/", null);
        entries.put("dir/b.bin", bytes(50_000, 2));
        return entries;
    }

    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the end of the zip, so the bytes are read only after the try
        // block.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                if (entry.getValue() != null) {
                    zip.write(entry.getValue());
                }
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Random bytes, the same for the same seed. */
    public static byte[] bytes(int size, long seed) {
        byte[] bytes = new byte[size];
        // A fixed seed gives the same bytes on every run.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }
}
