package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * One record of the extra field of a file header: its id and its data.
 */
public class ExtraDataRecord implements Serializable {

    private int _header;
    private byte[] _data;

    /**
     * Stores the array as given, so later changes to it show here.
     */
    public ExtraDataRecord(int header, byte[] data) {
        _header = header;
        _data = data;
    }
}
