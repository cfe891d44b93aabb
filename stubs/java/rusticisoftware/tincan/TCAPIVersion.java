// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * The xAPI versions spoken, as sent in the X-Experience-API-Version header and a statement's
 * "version".
 */
public enum TCAPIVersion {
    /**
     * Only 1.0.0 here; TinCanJava's enum also lists other versions.
     */
    V100("1.0.0");

    private final String _text;

    TCAPIVersion(String text) {
        _text = text;
    }

    @Override
    public String toString() {
        return _text;
    }
}
