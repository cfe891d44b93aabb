// Stand-in for an xAPI Learning Record Store (LRS): listens on a free port of localhost and keeps
// the statements POSTed to <base>/statements, answering as an LRS does.
package stubs.lrs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Takes statements from one account (basic authentication) in xAPI 1.0.x: each statement gets an
 * id when it has none, and the answer is 200 with the JSON array of the ids stored.
 */
public class RecordStoreServer extends NanoHTTPD {

    private final String _authorization;
    private final List<JSONObject> _statements = new ArrayList<>();

    public RecordStoreServer(String user, String password) throws IOException {
        super("localhost", 0);
        _authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        start(SOCKET_READ_TIMEOUT, true);
    }

    /**
     * @return the endpoint that clients add "statements" to
     */
    public String getEndpoint() {
        return "http://localhost:" + getListeningPort() + "/xapi/";
    }

    public synchronized List<JSONObject> getStatements() {
        return new ArrayList<>(_statements);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Only a POST to a path ending in "statements" is served, and anything else gets 404,
        // whereas an xAPI LRS also answers GET and PUT on this resource.
        if (!session.getUri().endsWith("/statements") || session.getMethod() != Method.POST) {
            return answer(Response.Status.NOT_FOUND, "no such resource");
        }
        String version = session.getHeaders().get("x-experience-api-version");
        if (version == null || !version.startsWith("1.0")) {
            return answer(Response.Status.BAD_REQUEST, "X-Experience-API-Version 1.0.x expected");
        }
        if (!_authorization.equals(session.getHeaders().get("authorization"))) {
            return answer(Response.Status.UNAUTHORIZED, "unknown account");
        }
        try {
            Map<String, String> body = new HashMap<>();
            session.parseBody(body);
            String text = body.get("postData");
            if (text == null) {
                return answer(Response.Status.BAD_REQUEST, "no statements");
            }
            text = text.trim();
            JSONArray statements = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            JSONArray ids = new JSONArray();
            for (int i = 0; i < statements.length(); i++) {
                JSONObject statement = statements.getJSONObject(i);
                // Only the presence of actor, verb and object is checked, whereas an xAPI LRS
                // validates each statement's full structure and refuses one whose id it already
                // holds with different content.
                if (!statement.has("actor") || !statement.has("verb") || !statement.has("object")) {
                    return answer(Response.Status.BAD_REQUEST, "a statement needs an actor, a verb and an object");
                }
                if (!statement.has("id")) {
                    statement.put("id", UUID.randomUUID().toString());
                }
                ids.put(statement.getString("id"));
            }
            synchronized (this) {
                for (int i = 0; i < statements.length(); i++) {
                    _statements.add(statements.getJSONObject(i));
                }
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", ids.toString());
        } catch (IOException | ResponseException | JSONException e) {
            return answer(Response.Status.BAD_REQUEST, "unreadable statements: " + e.getMessage());
        }
    }

    private static Response answer(Response.Status status, String message) {
        return newFixedLengthResponse(status, MIME_PLAINTEXT, message);
    }
}
