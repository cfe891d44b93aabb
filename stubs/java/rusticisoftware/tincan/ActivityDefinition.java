// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

import java.util.List;

/**
 * Describes an activity: name, description, type IRI, extensions, and for a quiz question its
 * interaction type with the components the answer is chosen or built from.
 */
public class ActivityDefinition extends StatementPart {

    public void setName(LanguageMap name) {
        set("name", name);
    }

    public void setDescription(LanguageMap description) {
        set("description", description);
    }

    public void setType(String type) {
        set("type", type);
    }

    public void setExtensions(Extensions extensions) {
        set("extensions", extensions);
    }

    public void setInteractionType(InteractionType interactionType) {
        set("interactionType", interactionType.toString());
    }

    public void setChoices(List<InteractionComponent> choices) {
        set("choices", choices);
    }

    public void setScale(List<InteractionComponent> scale) {
        set("scale", scale);
    }

    public void setSource(List<InteractionComponent> source) {
        set("source", source);
    }

    public void setSteps(List<InteractionComponent> steps) {
        set("steps", steps);
    }

    public void setTarget(List<InteractionComponent> target) {
        set("target", target);
    }
}
