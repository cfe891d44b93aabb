// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * The actor of a statement: a person named and identified by a "mailto:" IRI.
 */
public class Agent extends StatementPart {

    public Agent() {
        set("objectType", "Agent");
    }

    public void setName(String name) {
        set("name", name);
    }

    public void setMbox(String mbox) {
        set("mbox", mbox);
    }
}
