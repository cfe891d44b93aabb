// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * The kinds of quiz question used, with their xAPI names.
 */
public enum InteractionType {
    CHOICE("choice"),
    FILL_IN("fill-in"),
    MATCHING("matching"),
    OTHER("other");

    private final String _text;

    InteractionType(String text) {
        _text = text;
    }

    @Override
    public String toString() {
        return _text;
    }
}
