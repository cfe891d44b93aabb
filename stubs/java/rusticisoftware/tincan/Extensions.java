// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import rusticisoftware.tincan.json.StringOfJSON;

/**
 * Free values keyed by IRI, added to a definition, a result or a context.
 */
public class Extensions extends StatementPart {

    /**
     * @throws IOException        when the text is not a JSON object
     * @throws URISyntaxException when a key is not an IRI
     */
    public Extensions(StringOfJSON source) throws IOException, URISyntaxException {
        super(parse(source));
        for (Iterator<String> keys = _json.keys(); keys.hasNext(); ) {
            new URI(keys.next());
        }
    }
}
