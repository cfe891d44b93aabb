package com.ralvavan.dp.reader.model.layoutelements;

/**
 * A file of the document that an element reads.
 */
public class FileSource {

    private final String _absoluteFilePath;

    /**
     * Built only by element descriptions of this package.
     */
    FileSource(String absoluteFilePath) {
        _absoluteFilePath = absoluteFilePath;
    }

    public String getAbsoluteFilePath() {
        return _absoluteFilePath;
    }
}
