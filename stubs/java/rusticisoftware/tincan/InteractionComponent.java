// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * One choice, scale step, source, step or target of a quiz question.
 */
public class InteractionComponent extends StatementPart {

    public void setId(String id) {
        set("id", id);
    }

    public void setDescription(LanguageMap description) {
        set("description", description);
    }
}
