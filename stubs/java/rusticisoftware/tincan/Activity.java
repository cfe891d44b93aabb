// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * An activity: the object of a statement, or a parent or category in its context.
 */
public class Activity extends StatementPart {

    public Activity() {
        set("objectType", "Activity");
    }

    public Activity(String id) {
        this();
        setId(id);
    }

    /**
     * An activity with a definition made of a name (none when null) and a type IRI.
     */
    public Activity(String id, String name, String type) {
        this(id);
        ActivityDefinition definition = new ActivityDefinition();
        if (name != null) {
            LanguageMap names = new LanguageMap();
            names.put("und", name);
            definition.setName(names);
        }
        definition.setType(type);
        setDefinition(definition);
    }

    public void setId(String id) {
        set("id", id);
    }

    public void setDefinition(ActivityDefinition definition) {
        set("definition", definition);
    }
}
