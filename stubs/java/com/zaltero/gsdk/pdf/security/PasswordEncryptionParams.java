// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Encryption of a document by a password (type 1), with a cipher and key length.
 */
public class PasswordEncryptionParams extends EncryptionParams {

    public PasswordEncryptionParams(PDFDocument document) {
        this.document = document;
        this.type = 1;
    }
}
