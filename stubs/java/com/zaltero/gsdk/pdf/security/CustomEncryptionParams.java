// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Encryption of a document by a security handler of its own, named by its filter (type 4).
 */
public class CustomEncryptionParams extends EncryptionParams {

    public CustomEncryptionParams(PDFDocument document) {
        this.document = document;
        this.type = 4;
    }
}
