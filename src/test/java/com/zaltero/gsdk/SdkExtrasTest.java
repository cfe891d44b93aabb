/*
 * Checks that creating a PSI, reading or resetting an Ink, and reading a filter from encryption
 * parameters each throw PDFException with ERRCODE_INVALIDLICENSE. It also starts a local
 * TimeStampServer with basic-auth credentials, asks TSAClient for a token over a SHA-256 digest,
 * and walks the returned structure down to the message imprint. Finally it checks that a wrong
 * password gives PDFException.
 */
package com.zaltero.gsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.annots.Ink;
import com.zaltero.gsdk.pdf.security.PasswordEncryptionParams;
import com.zaltero.gsdk.pdf.signature.TSAClient;
import com.zaltero.gsdk.psi.PSI;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubs.tsa.TimeStampServer;

/**
 * The SDK's own classes from their public calls: the pen layer, ink and encryption parameters end
 * at the refusal of a library that was never unlocked; the time-stamp client asks the time-stamp
 * authority stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExtrasTest {

    @Test
    public void penInkAndEncryptionParamsEndAtTheLicenceRefusal() throws Exception {
        // assertThrows returns the thrown exception, so its error code can be checked inline.
        assertEquals(PDFException.ERRCODE_INVALIDLICENSE, assertThrows(PDFException.class, () -> PSI.create(true)).getLastError());

        Ink ink = new Ink(1) {
        };
        assertEquals(PDFException.ERRCODE_INVALIDLICENSE, assertThrows(PDFException.class, ink::getInkList).getLastError());
        assertEquals(PDFException.ERRCODE_INVALIDLICENSE, assertThrows(PDFException.class, ink::resetAppearance).getLastError());

        // a document as ZalteroUtils wraps one of the native side
        Constructor<PDFDocument> wrap = PDFDocument.class.getDeclaredConstructor(long.class);
        // getDeclaredConstructor also finds non-public constructors, and setAccessible lets
        // newInstance call this one.
        wrap.setAccessible(true);
        PasswordEncryptionParams params = new PasswordEncryptionParams(wrap.newInstance(1L));
        assertEquals(PDFException.ERRCODE_INVALIDLICENSE, assertThrows(PDFException.class, params::getFilter).getLastError());
    }

    @Test
    public void timeStampTokenOfADigestComesFromTheAuthority_withBasicAuthentication() throws Exception {
        TimeStampServer server = TimeStampServer.start("signer", "s3cret");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("contract".getBytes(StandardCharsets.UTF_8));
            byte[] token = new TSAClient(server.getUrl(), "signer", "s3cret".getBytes(StandardCharsets.UTF_8)).getTimeStampToken(digest);

            // ContentInfo -> SignedData -> encapContentInfo -> TSTInfo -> messageImprint
            ASN1Sequence signedData = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(ASN1Sequence.getInstance(token).getObjectAt(1)).getExplicitBaseObject());
            // Inside SignedData, element 2 follows version and digestAlgorithms and is the
            // encapsulated content info.
            ASN1Sequence content = ASN1Sequence.getInstance(signedData.getObjectAt(2));
            // Element 1 of that content info is the tagged eContent, an OCTET STRING holding the
            // encoded TSTInfo.
            ASN1OctetString tstInfo = ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(content.getObjectAt(1)).getExplicitBaseObject());
            // The TSTInfo fields are version, policy and then messageImprint at index 2. The
            // imprint's element 1 is the hashed message, which must equal the digest that was
            // sent.
            ASN1Sequence imprint = ASN1Sequence.getInstance(ASN1Sequence.getInstance(tstInfo.getOctets()).getObjectAt(2));
            assertArrayEquals(digest, ASN1OctetString.getInstance(imprint.getObjectAt(1)).getOctets());

            TSAClient wrongPassword = new TSAClient(server.getUrl(), "signer", "guess".getBytes(StandardCharsets.UTF_8));
            // The server refuses the wrong credentials, and the client surfaces that refusal as
            // PDFException.
            assertThrows(PDFException.class, () -> wrongPassword.getTimeStampToken(digest));
        } finally {
            server.stop();
        }
    }
}
