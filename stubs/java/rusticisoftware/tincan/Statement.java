// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import rusticisoftware.tincan.json.StringOfJSON;

/**
 * An xAPI statement: an actor did a verb on an object, with a result and a context.
 */
public class Statement extends StatementPart {

    public Statement(Agent actor, Verb verb, Activity object, Result result, Context context) {
        set("actor", actor);
        set("verb", verb);
        set("object", object);
        set("result", result);
        set("context", context);
    }

    /**
     * Reads a statement back from its JSON.
     *
     * @throws IOException        when the text is not JSON or lacks the actor, verb or object
     * @throws URISyntaxException when the verb's id is not an IRI
     */
    public Statement(StringOfJSON source) throws IOException, URISyntaxException {
        super(parse(source));
        try {
            _json.getJSONObject("actor");
            _json.getJSONObject("object");
            new URI(_json.getJSONObject("verb").getString("id"));
        } catch (JSONException e) {
            throw new IOException("not an xAPI statement", e);
        }
    }

    public void setVersion(TCAPIVersion version) {
        set("version", version.toString());
    }

    public void setTimestamp(DateTime timestamp) {
        set("timestamp", timestamp.toString());
    }

    public void setStored(DateTime stored) {
        set("stored", stored.toString());
    }

    /**
     * The statement as JSON text, indented when pretty; 1.0.0 being the only version spoken, the
     * version changes nothing in the text.
     */
    public String toJSON(TCAPIVersion version, Boolean pretty) {
        try {
            return pretty ? _json.toString(2) : _json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
