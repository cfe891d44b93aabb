/*
 * Holds one parsed central directory entry as plain fields with setters, with getters only for
 * what the download code reads: sizes, offsets, name and flags. RemoteZipInputStream turns the
 * offset and end offset into an inclusive HTTP range, and reuses one request when an entry's end
 * equals the next entry's start. Serializable so the directory can be cached with ZipModel.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the central directory (APPNOTE 4.3.12), plus where its local data ends in the
 * archive, so that it can be fetched alone with a byte range.
 */
public class FileHeader implements Serializable {

    private int _signature;
    private int _versionMadeBy;
    private int _versionNeededToExtract;
    /**
     * Raw flag bytes as read; the decoded UTF-8 name bit has its own field below.
     */
    private byte[] _generalPurposeFlag;
    private int _compressionMethod;
    private int _lastModFileTime;
    /**
     * A long so the unsigned 32-bit CRC stays non-negative.
     */
    private long _crc32;
    private byte[] _crcBuff;
    private long _compressedSize;
    private long _uncompressedSize;
    private int _fileNameLength;
    /**
     * readExtraDataRecords reads exactly this many bytes and fails on fewer.
     */
    private int _extraFieldLength;
    private int _diskNumberStart;
    private byte[] _internalFileAttr;
    private byte[] _externalFileAttr;
    /**
     * Start of a range request: an entry at 1000 whose end offset is 5000 is fetched alone with
     * bytes=1000-4999, while one with end offset 0 is fetched with bytes=1000- up to the end of
     * the file.
     */
    private long _offsetLocalHeader;
    /**
     * 0 is the no-next-entry marker: RemoteZipInputStream tests for > 0 before using it as a range
     * end or as the offset where the next contiguous entry must start.
     */
    private long _endOffsetLocalHeader;
    /**
     * Must match the name ZipInputStream reports at the local header, or fetchFile throws; it is
     * also the relative path under the zave folder where the download manager looks for the file.
     */
    private String _fileName;
    private String _fileComment;
    /**
     * Directory entries are skipped by the download manager, which fetches only files.
     */
    private boolean _isDirectory;
    private boolean _isEncrypted;
    /**
     * The flag that ZipUtil.decodeFileName takes to choose UTF-8 over IBM 437 for the name.
     */
    private boolean _isFileNameUTF8Encoded;
    private boolean _dataDescriptorExists;
    private ArrayList<ExtraDataRecord> _extraDataRecords;

    public void setSignature(int signature) {
        _signature = signature;
    }

    public void setVersionMadeBy(int versionMadeBy) {
        _versionMadeBy = versionMadeBy;
    }

    public void setVersionNeededToExtract(int versionNeededToExtract) {
        _versionNeededToExtract = versionNeededToExtract;
    }

    public void setGeneralPurposeFlag(byte[] generalPurposeFlag) {
        _generalPurposeFlag = generalPurposeFlag;
    }

    public void setCompressionMethod(int compressionMethod) {
        _compressionMethod = compressionMethod;
    }

    public void setLastModFileTime(int lastModFileTime) {
        _lastModFileTime = lastModFileTime;
    }

    public void setCrc32(long crc32) {
        _crc32 = crc32;
    }

    public void setCrcBuff(byte[] crcBuff) {
        _crcBuff = crcBuff;
    }

    public long getCompressedSize() {
        return _compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        _compressedSize = compressedSize;
    }

    public long getUncompressedSize() {
        return _uncompressedSize;
    }

    public void setUncompressedSize(long uncompressedSize) {
        _uncompressedSize = uncompressedSize;
    }

    public void setFileNameLength(int fileNameLength) {
        _fileNameLength = fileNameLength;
    }

    public int getExtraFieldLength() {
        return _extraFieldLength;
    }

    public void setExtraFieldLength(int extraFieldLength) {
        _extraFieldLength = extraFieldLength;
    }

    public void setDiskNumberStart(int diskNumberStart) {
        _diskNumberStart = diskNumberStart;
    }

    public void setInternalFileAttr(byte[] internalFileAttr) {
        _internalFileAttr = internalFileAttr;
    }

    public void setExternalFileAttr(byte[] externalFileAttr) {
        _externalFileAttr = externalFileAttr;
    }

    /**
     * Offset of the entry's local header from the start of the archive.
     */
    public long getOffsetLocalHeader() {
        return _offsetLocalHeader;
    }

    public void setOffsetLocalHeader(long offsetLocalHeader) {
        _offsetLocalHeader = offsetLocalHeader;
    }

    /**
     * Offset where the next entry's local header starts; 0 for the last entry, whose data runs up
     * to the central directory.
     */
    public long getEndOffsetLocalHeader() {
        return _endOffsetLocalHeader;
    }

    public void setEndOffsetLocalHeader(long endOffsetLocalHeader) {
        _endOffsetLocalHeader = endOffsetLocalHeader;
    }

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public void setFileComment(String fileComment) {
        _fileComment = fileComment;
    }

    public boolean isDirectory() {
        return _isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        _isDirectory = isDirectory;
    }

    public void setEncrypted(boolean isEncrypted) {
        _isEncrypted = isEncrypted;
    }

    public boolean isFileNameUTF8Encoded() {
        return _isFileNameUTF8Encoded;
    }

    public void setFileNameUTF8Encoded(boolean isFileNameUTF8Encoded) {
        _isFileNameUTF8Encoded = isFileNameUTF8Encoded;
    }

    public void setDataDescriptorExists(boolean dataDescriptorExists) {
        _dataDescriptorExists = dataDescriptorExists;
    }

    public void setExtraDataRecords(ArrayList<ExtraDataRecord> extraDataRecords) {
        _extraDataRecords = extraDataRecords;
    }
}
