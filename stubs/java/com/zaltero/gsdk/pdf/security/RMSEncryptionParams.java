// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Encryption of a document by a rights-management server (type 5): its publishing licence and the
 * server's end-user licence list (pairs of entries).
 */
public class RMSEncryptionParams extends EncryptionParams {

    protected String publishLicense;
    protected String[] serverEulList;

    public RMSEncryptionParams(PDFDocument document) {
        this.document = document;
        this.type = 5;
    }
}
