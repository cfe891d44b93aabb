package com.ralvavan.utils.web.stream.model;

import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.web.stream.util.Raw;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base of the zip header readers: holds the stream the headers are read from and the parts of
 * the format shared by every header.
 */
public class HeaderReader {

    protected InputStream _inputStream;

    public HeaderReader(InputStream inputStream) {
        _inputStream = inputStream;
    }

    /**
     * Widens 4 little-endian bytes to 8, so that a 32-bit field reads as an unsigned long.
     */
    protected byte[] getLongByteFromIntByte(byte[] intByte) {
        // The upper 4 bytes stay zero, so readLongLittleEndian gives 0..4294967295. For example,
        // FF FF FF FF reads as 4294967295, not -1.
        byte[] longByte = new byte[8];
        System.arraycopy(intByte, 0, longByte, 0, 4);
        return longByte;
    }

    /**
     * Reads the extra field of a header: a run of records, each a 2-byte id, a 2-byte data size
     * and the data (APPNOTE 4.5).
     */
    protected ArrayList<ExtraDataRecord> readExtraDataRecords(int extraFieldLength) throws ZipException {
        byte[] extraField = new byte[extraFieldLength];
        try {
            // A single read must fill the whole field. A short read, or -1 at end of stream,
            // counts as truncation.
            if (_inputStream.read(extraField) != extraFieldLength) {
                throw new ZipException("extra field is truncated");
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }

        ArrayList<ExtraDataRecord> records = new ArrayList<ExtraDataRecord>();
        int position = 0;
        // Fewer than 4 trailing bytes are ignored. A length of 0 gives an empty list.
        while (position + 4 <= extraFieldLength) {
            int header = Raw.readShortLittleEndian(extraField, position);
            int sizeOfData = Raw.readShortLittleEndian(extraField, position + 2);
            position += 4;
            // A size running past the field fails instead of reading beyond it. For 9 bytes with a
            // size of 5, the data ends exactly at 9.
            if (position + sizeOfData > extraFieldLength) {
                throw new ZipException("extra data record is truncated");
            }
            byte[] data = new byte[sizeOfData];
            System.arraycopy(extraField, position, data, 0, sizeOfData);
            records.add(new ExtraDataRecord(header, data));
            position += sizeOfData;
        }
        return records;
    }
}
