// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * The points scored, and the most that could be scored.
 */
public class Score extends StatementPart {

    public void setRaw(Double raw) {
        set("raw", raw);
    }

    public void setMax(Double max) {
        set("max", max);
    }
}
