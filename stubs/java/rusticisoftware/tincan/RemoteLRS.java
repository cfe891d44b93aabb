// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * A Learning Record Store reached over HTTP: statements are POSTed to its "statements" resource
 * with basic authentication and the xAPI version header.
 */
public class RemoteLRS {

    private final TCAPIVersion _version;
    private String _endpoint;
    private String _username;
    private String _password;
    private String _auth;

    public RemoteLRS(TCAPIVersion version) {
        _version = version;
    }

    public TCAPIVersion getVersion() {
        return _version;
    }

    /**
     * @param endpoint the LRS's base URL, to which "statements" is added
     */
    public void setEndpoint(String endpoint) throws MalformedURLException {
        new URL(endpoint);
        _endpoint = endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }

    /**
     * @param auth the whole Authorization header value
     */
    public void setAuth(String auth) {
        _auth = auth;
    }

    public void setUsername(String username) {
        _username = username;
        setBasicAuth();
    }

    public void setPassword(String password) {
        _password = password;
        setBasicAuth();
    }

    private void setBasicAuth() {
        String credentials = (_username == null ? "" : _username) + ":" + (_password == null ? "" : _password);
        _auth = "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Sends one statement; the LRS gives it an id.
     *
     * @throws IOException when no endpoint is set, the LRS cannot be reached or it refuses the statement
     */
    public void saveStatement(Statement statement) throws IOException {
        if (_endpoint == null) {
            throw new IOException("no LRS endpoint");
        }
        // Always POSTs, unlike TinCanJava, which PUTs a statement that already has an id.
        HttpURLConnection connection = (HttpURLConnection) new URL(_endpoint + "statements").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("X-Experience-API-Version", _version.toString());
            if (_auth != null) {
                connection.setRequestProperty("Authorization", _auth);
            }
            OutputStream out = connection.getOutputStream();
            out.write(statement.toJSON(_version, false).getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // A refusal throws here; TinCanJava's saveStatement instead returns a response whose
            // success is false.
            if (status / 100 != 2) {
                throw new IOException("LRS refused the statement: " + status + " " + connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }
    }
}
