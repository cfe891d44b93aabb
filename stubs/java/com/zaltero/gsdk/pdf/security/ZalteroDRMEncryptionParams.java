// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Encryption of a document by the SDK's own DRM (type 3): a sub-filter and the cipher of its
 * content.
 */
public class ZalteroDRMEncryptionParams extends EncryptionParams {

    /** The cipher and key length of the protected content. */
    public static class CryptionParams {
        public int cipher = CIPHER_NONE;
        public int keyLen = -1;
    }

    protected CryptionParams cryptionParams;

    public ZalteroDRMEncryptionParams(PDFDocument document) {
        this.document = document;
        this.type = 3;
    }
}
