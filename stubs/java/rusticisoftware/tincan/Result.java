// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * The outcome of a statement: score, success, completion, the answer given and extensions.
 */
public class Result extends StatementPart {

    public void setScore(Score score) {
        set("score", score);
    }

    public void setSuccess(Boolean success) {
        set("success", success);
    }

    public void setCompletion(Boolean completion) {
        set("completion", completion);
    }

    public void setResponse(String response) {
        set("response", response);
    }

    public void setExtensions(Extensions extensions) {
        set("extensions", extensions);
    }
}
