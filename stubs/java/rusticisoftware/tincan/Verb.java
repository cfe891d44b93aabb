// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * What the actor did: an IRI and its display texts.
 */
public class Verb extends StatementPart {

    public void setId(String id) {
        set("id", id);
    }

    public void setDisplay(LanguageMap display) {
        set("display", display);
    }
}
