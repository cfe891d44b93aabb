// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan.json;

/**
 * A JSON document kept as text, handed to the parts that parse it.
 */
public class StringOfJSON {

    private final String _source;

    public StringOfJSON(String source) {
        _source = source;
    }

    @Override
    public String toString() {
        return _source;
    }
}
