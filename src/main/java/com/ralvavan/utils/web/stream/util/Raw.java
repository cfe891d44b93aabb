package com.ralvavan.utils.web.stream.util;

/**
 * Reads the little-endian numbers of zip headers (APPNOTE 4.4: all values are little-endian).
 */
public class Raw {

    /**
     * Two bytes read as an unsigned value.
     */
    public static int readShortLittleEndian(byte[] b, int off) {
        // Bytes 0x34 0x12 give 0x1234. The & 0xff stops the sign extension of negative bytes.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    public static int readIntLittleEndian(byte[] b, int off) {
        // The result is signed: FF FF FF FF gives -1. Widen with getLongByteFromIntByte to read it
        // unsigned.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static long readLongLittleEndian(byte[] b, int off) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            // Starts from the highest byte, b[off + 7], so b[off] ends up lowest.
            value = value << 8 | (b[off + i] & 0xff);
        }
        return value;
    }
}
