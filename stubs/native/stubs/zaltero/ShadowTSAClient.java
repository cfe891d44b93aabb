// Stand-in for the native side of the Zaltero PDF SDK (libfsdk_android), which no registry serves:
// the host runs it in place of TSAClient's native method. It makes the RFC 3161 time-stamp request
// of a digest, has TSAClient send it to its server, and takes the token out of the answer.
package stubs.zaltero;

import com.zaltero.gsdk.pdf.signature.TSAClient;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Boolean;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

@Implements(TSAClient.class)
public class ShadowTSAClient {

    private static final int ERROR = -1;

    @RealObject
    private TSAClient _client;

    @Implementation
    protected byte[] Na_getTimeStampToken(byte[] hash, Integer errCode) {
        try {
            byte[] answer = send(request(hash));
            if (answer != null) {
                ASN1Sequence response = ASN1Sequence.getInstance(answer);
                int status = ASN1Integer.getInstance(ASN1Sequence.getInstance(response.getObjectAt(0)).getObjectAt(0)).intValueExact();
                // 0 granted, 1 granted with modifications
                if ((status == 0 || status == 1) && response.size() > 1) {
                    return response.getObjectAt(1).toASN1Primitive().getEncoded(ASN1Encoding.DER);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NativeOut.set(errCode, ERROR);
        return null;
    }

    /**
     * @return the TimeStampReq of the digest, its algorithm told by its length
     */
    private static byte[] request(byte[] hash) throws Exception {
        String algorithm;
        switch (hash.length) {
            case 20:
                algorithm = "1.3.14.3.2.26";
                break;
            case 48:
                algorithm = "2.16.840.1.101.3.4.2.2";
                break;
            case 64:
                algorithm = "2.16.840.1.101.3.4.2.3";
                break;
            default:
                algorithm = "2.16.840.1.101.3.4.2.1";
        }
        ASN1Encodable[] hashAlgorithm = {new ASN1ObjectIdentifier(algorithm), DERNull.INSTANCE};
        ASN1Encodable[] imprint = {new DERSequence(hashAlgorithm), new DEROctetString(hash)};
        ASN1EncodableVector request = new ASN1EncodableVector();
        request.add(new ASN1Integer(1));
        request.add(new DERSequence(imprint));
        request.add(new ASN1Integer(new BigInteger(64, new SecureRandom())));
        request.add(ASN1Boolean.TRUE);
        return new DERSequence(request).getEncoded(ASN1Encoding.DER);
    }

    /**
     * @return the server's answer through TSAClient's own sending, or null
     */
    private byte[] send(byte[] request) throws Exception {
        Method method = TSAClient.class.getDeclaredMethod("getTSAResponse", byte[].class);
        method.setAccessible(true);
        return (byte[]) method.invoke(_client, (Object) request);
    }
}
