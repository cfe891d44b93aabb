/*
 * Holds a parsed zip central directory: entry headers in on-disk order, the same headers keyed by
 * name, an optional digital signature and the summed compressed size; the list stays null and the
 * total 0 until set.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CentralDirectory implements Serializable {
    private ArrayList<FileHeader> fileHeaders;
    /**
     * Filled in place through its getter; a repeated name keeps only the last header.
     */
    private Map<String, FileHeader> fileHeadersMap = new HashMap<String, FileHeader>();
    private DigitalSignature digitalSignature;
    private long _compressedSizeTotal;

    public ArrayList<FileHeader> getFileHeaders() {
        return fileHeaders;
    }

    public void setFileHeaders(ArrayList<FileHeader> fileHeaders) {
        this.fileHeaders = fileHeaders;
    }

    public Map<String, FileHeader> getFileHeadersMap() {
        return fileHeadersMap;
    }

    public DigitalSignature getDigitalSignature() {
        return digitalSignature;
    }

    public void setDigitalSignature(DigitalSignature digitalSignature) {
        this.digitalSignature = digitalSignature;
    }

    public long getCompressedSizeTotal() {
        return  _compressedSizeTotal;
    }

    public void setCompressedSizeTotal(long compressedSizeTotal) {
        _compressedSizeTotal = compressedSizeTotal;
    }

}
