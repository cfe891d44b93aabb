// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Encryption of a document by a certificate file (type 2).
 */
public class CertificateEncryptionParams extends EncryptionParams {

    protected String certFilePath;

    public CertificateEncryptionParams(PDFDocument document) {
        this.document = document;
        this.type = 2;
    }
}
