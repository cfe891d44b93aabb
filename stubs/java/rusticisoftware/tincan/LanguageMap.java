// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * Texts keyed by language tag (e.g. "fr-FR"), as in a verb's display or an activity's name.
 */
public class LanguageMap extends StatementPart {

    public void put(String languageTag, String text) {
        set(languageTag, text);
    }
}
