/*
 * Holds the fields of a central directory's digital signature record; it has setters only, so
 * nothing here reads the values back.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * The optional digital signature record that ends a central directory.
 */
public class DigitalSignature implements Serializable {

    private int _headerSignature;
    private int _sizeOfData;
    private String _signatureData;

    public void setHeaderSignature(int headerSignature) {
        _headerSignature = headerSignature;
    }

    public void setSizeOfData(int sizeOfData) {
        _sizeOfData = sizeOfData;
    }

    public void setSignatureData(String signatureData) {
        _signatureData = signatureData;
    }
}
