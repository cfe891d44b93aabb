package com.ralvavan.stitch.presentation.service.tracking;

/**
 * A tracking event of the store; the subclasses say what it is about.
 */
public class GlobalStitchEvent {

    /**
     * Zero until setType is called, so an event never typed reads as a widget tap.
     */
    private int _type;

    /**
     * @param type what happened (for instance 0 a widget tapped, 8 a video played)
     */
    public GlobalStitchEvent setType(int type) {
        // Returns this so the setters chain.
        _type = type;
        return this;
    }

    public int getType() {
        return _type;
    }
}
