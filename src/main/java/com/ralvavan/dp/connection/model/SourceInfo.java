package com.ralvavan.dp.connection.model;

/**
 * A downloadable source (file) of an issue, as the kiosk server describes it.
 */
public class SourceInfo {

    /**
     * What the source holds: the full issue or its preview.
     */
    public enum SourceType {
        CONTENT,
        PREVIEW
    }

    /**
     * How the source is packed: one archive, or parts downloaded one by one.
     */
    public enum SourceKind {
        SINGLE_PART,
        MULTI_PART
    }

    /**
     * Document format of the source; UNKNOW accepts any format.
     */
    public enum SourceFormatType {
        /**
         * The constant is spelled UNKNOW; anything matching it by name must use that spelling.
         */
        UNKNOW,
        AVEPDF
    }
}
