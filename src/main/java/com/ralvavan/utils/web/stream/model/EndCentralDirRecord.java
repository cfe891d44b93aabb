/*
 * Holds the parsed end of central directory record as plain fields set one by one; of them only
 * the disk number, the entry total and the central directory offset can be read back. Being
 * Serializable lets it be stored inside ZipModel.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * The end of central directory record: where the central directory starts and how many entries
 * it has.
 */
public class EndCentralDirRecord implements Serializable {

    /**
     * Kept as a long so the unsigned 4-byte signature never turns negative.
     */
    private long _signature;
    private int _noOfThisDisk;
    private int _noOfThisDiskStartOfCentralDir;
    private int _totNoOfEntriesInCentralDirOnThisDisk;
    private int _totNoOfEntriesInCentralDir;
    private int _sizeOfCentralDir;
    /**
     * A long because the field is an unsigned 32-bit value; offsets of 2³¹ bytes and more would
     * turn negative in an int.
     */
    private long _offsetOfStartOfCentralDir;
    private int _commentLength;
    private String _comment;
    /**
     * The comment is kept both decoded and as raw bytes, the latter independent of any charset
     * choice.
     */
    private byte[] _commentBytes;

    public void setSignature(long signature) {
        _signature = signature;
    }

    public int getNoOfThisDisk() {
        return _noOfThisDisk;
    }

    public void setNoOfThisDisk(int noOfThisDisk) {
        _noOfThisDisk = noOfThisDisk;
    }

    public void setNoOfThisDiskStartOfCentralDir(int noOfThisDiskStartOfCentralDir) {
        _noOfThisDiskStartOfCentralDir = noOfThisDiskStartOfCentralDir;
    }

    public void setTotNoOfEntriesInCentralDirOnThisDisk(int totNoOfEntriesInCentralDirOnThisDisk) {
        _totNoOfEntriesInCentralDirOnThisDisk = totNoOfEntriesInCentralDirOnThisDisk;
    }

    public int getTotNoOfEntriesInCentralDir() {
        return _totNoOfEntriesInCentralDir;
    }

    public void setTotNoOfEntriesInCentralDir(int totNoOfEntriesInCentralDir) {
        _totNoOfEntriesInCentralDir = totNoOfEntriesInCentralDir;
    }

    public void setSizeOfCentralDir(int sizeOfCentralDir) {
        _sizeOfCentralDir = sizeOfCentralDir;
    }

    /**
     * Offset of the central directory from the start of the archive.
     */
    public long getOffsetOfStartOfCentralDir() {
        return _offsetOfStartOfCentralDir;
    }

    public void setOffsetOfStartOfCentralDir(long offsetOfStartOfCentralDir) {
        _offsetOfStartOfCentralDir = offsetOfStartOfCentralDir;
    }

    public void setCommentLength(int commentLength) {
        _commentLength = commentLength;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    public void setCommentBytes(byte[] commentBytes) {
        _commentBytes = commentBytes;
    }
}
