// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

/**
 * Where a statement happened: the related activities, the platform and extensions.
 */
public class Context extends StatementPart {

    public void setContextActivities(ContextActivities contextActivities) {
        set("contextActivities", contextActivities);
    }

    public void setPlatform(String platform) {
        set("platform", platform);
    }

    public void setExtensions(Extensions extensions) {
        set("extensions", extensions);
    }
}
