// Stand-in for the SmartAdServer SDK's com.smartadserver.android.library.model.SASAdElement (the SDK is
// not served by any registry): one ad as the local ad source describes it.
package com.smartadserver.android.library.model;

public class SASAdElement {

    private final long _displayDuration;
    private final String _content;

    public SASAdElement(long displayDuration, String content) {
        _displayDuration = displayDuration;
        _content = content;
    }

    /**
     * How long the interstitial stays on screen before it closes itself, in milliseconds.
     */
    public long getDisplayDuration() {
        return _displayDuration;
    }

    /**
     * The text the ad shows.
     */
    public String getContent() {
        return _content;
    }
}
