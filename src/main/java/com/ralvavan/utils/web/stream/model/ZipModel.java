package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What is known of a remote zip: its end record, its central directory and its size. It is
 * serialized as the disk cache of the central directory.
 */
public class ZipModel implements Serializable {

    /**
     * The object is serialized as a cache, so every field's type must be Serializable. No
     * serialVersionUID is declared, so changing the class changes the computed one, and cached
     * copies no longer deserialize.
     */
    private EndCentralDirRecord _endCentralDirRecord;
    private CentralDirectory _centralDirectory;
    private boolean _splitArchive;
    private String _fileNameCharset;
    private long _contentLength;

    public EndCentralDirRecord getEndCentralDirRecord() {
        return _endCentralDirRecord;
    }

    public void setEndCentralDirRecord(EndCentralDirRecord endCentralDirRecord) {
        _endCentralDirRecord = endCentralDirRecord;
    }

    public CentralDirectory getCentralDirectory() {
        return _centralDirectory;
    }

    public void setCentralDirectory(CentralDirectory centralDirectory) {
        _centralDirectory = centralDirectory;
    }

    public void setSplitArchive(boolean splitArchive) {
        _splitArchive = splitArchive;
    }

    /**
     * Charset of the entry names; null to follow each entry's UTF-8 flag.
     */
    public String getFileNameCharset() {
        return _fileNameCharset;
    }

    public void setFileNameCharset(String fileNameCharset) {
        _fileNameCharset = fileNameCharset;
    }

    /**
     * Size of the whole archive, in bytes.
     */
    public long getContentLength() {
        return _contentLength;
    }

    public void setContentLength(long contentLength) {
        _contentLength = contentLength;
    }

    /**
     * The headers of the central directory by entry name; null before it is read.
     */
    public Map<String, FileHeader> getMappedFileHeaders() {
        // Null rather than empty when there is no central directory, so callers must check.
        return _centralDirectory != null ? _centralDirectory.getFileHeadersMap() : null;
    }

    /**
     * Sum of the compressed sizes of the entries, i.e. the bytes a full download reads.
     */
    public long getCompressedSizeTotal() {
        // 0 when there is no central directory.
        return _centralDirectory != null ? _centralDirectory.getCompressedSizeTotal() : 0;
    }

    /**
     * The headers of the entries. Local headers are never fetched on their own: the central
     * directory's copy of each one stands for it.
     */
    public List<FileHeader> getLocalFileHeaderList() {
        // Null when there is no central directory.
        return _centralDirectory != null ? _centralDirectory.getFileHeaders() : null;
    }
}
