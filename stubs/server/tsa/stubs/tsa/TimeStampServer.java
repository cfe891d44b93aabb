// Stand-in for an RFC 3161 time-stamp authority (the server of the PDF SDK's TSAClient). It listens
// on a free localhost port: a POST of a TimeStampReq (application/timestamp-query), with Basic
// authentication when the server is started with a user, is answered by a TimeStampResp granting a
// token made from the request: a CMS SignedData holding the TSTInfo of the request's message
// imprint and nonce, a serial number and the time. The token is not signed (no signer); a request
// that is not a TimeStampReq is rejected (status 2), missing or wrong credentials get HTTP 401.
package stubs.tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class TimeStampServer {

    private static final ASN1ObjectIdentifier SIGNED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    private static final ASN1ObjectIdentifier TST_INFO = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1.4");
    private static final ASN1ObjectIdentifier ANY_POLICY = new ASN1ObjectIdentifier("2.5.29.32.0");

    private final HttpServer _server;
    private final String _authorization;
    private final AtomicLong _serial = new AtomicLong();

    /**
     * @param user     the user the requests must authenticate as, or null for none
     * @param password that user's password
     */
    public static TimeStampServer start(String user, String password) throws IOException {
        return new TimeStampServer(user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    private TimeStampServer(String authorization) throws IOException {
        _authorization = authorization;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/tsa", this::handle);
        _server.start();
    }

    /** The address to give TSAClient. */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/tsa";
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        if (_authorization != null && !_authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        byte[] response = "application/timestamp-query".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                ? respond(request) : reject();
        exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    /**
     * TimeStampReq ::= SEQUENCE { version, messageImprint, reqPolicy OPTIONAL, nonce OPTIONAL, certReq, ... }
     */
    private byte[] respond(byte[] request) throws IOException {
        ASN1Integer nonce = null;
        ASN1Sequence imprint;
        try {
            ASN1Sequence req = ASN1Sequence.getInstance(request);
            imprint = ASN1Sequence.getInstance(req.getObjectAt(1));
            // Only the nonce is read: reqPolicy, certReq and the imprint's hash algorithm are
            // ignored, whereas an RFC 3161 TSA checks them and returns its certificate when
            // certReq is true.
            for (int i = 2; i < req.size(); i++) {
                if (req.getObjectAt(i) instanceof ASN1Integer) {
                    nonce = (ASN1Integer) req.getObjectAt(i);
                }
            }
        } catch (RuntimeException e) {
            return reject();
        }
        ASN1EncodableVector tstInfo = new ASN1EncodableVector();
        tstInfo.add(new ASN1Integer(1));
        tstInfo.add(ANY_POLICY);
        tstInfo.add(imprint);
        tstInfo.add(new ASN1Integer(_serial.incrementAndGet()));
        tstInfo.add(new ASN1GeneralizedTime(new Date()));
        if (nonce != null) {
            tstInfo.add(nonce);
        }
        ASN1EncodableVector content = new ASN1EncodableVector();
        content.add(TST_INFO);
        content.add(new DERTaggedObject(true, 0, new DEROctetString(new DERSequence(tstInfo).getEncoded(ASN1Encoding.DER))));
        ASN1EncodableVector signedData = new ASN1EncodableVector();
        signedData.add(new ASN1Integer(3));
        signedData.add(new DERSet());
        signedData.add(new DERSequence(content));
        // The set of signers stays empty; an RFC 3161 token has exactly one signer, so this token
        // cannot be verified.
        signedData.add(new DERSet());
        ASN1EncodableVector token = new ASN1EncodableVector();
        token.add(SIGNED_DATA);
        token.add(new DERTaggedObject(true, 0, new DERSequence(signedData)));
        return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {status(0), new DERSequence(token)}).getEncoded(ASN1Encoding.DER);
    }

    private static byte[] reject() throws IOException {
        return new DERSequence(status(2)).getEncoded(ASN1Encoding.DER);
    }

    private static DERSequence status(int status) {
        return new DERSequence(new ASN1Integer(status));
    }
}
