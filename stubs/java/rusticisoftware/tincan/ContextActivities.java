// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

import java.util.List;

/**
 * The activities a statement's object belongs to: its parents (e.g. the quiz of a question), its
 * grouping (e.g. the app the quiz is in) and its categories.
 */
public class ContextActivities extends StatementPart {

    public void setParent(List<Activity> parent) {
        set("parent", parent);
    }

    public void setGrouping(List<Activity> grouping) {
        set("grouping", grouping);
    }

    public void setCategory(List<Activity> category) {
        set("category", category);
    }
}
