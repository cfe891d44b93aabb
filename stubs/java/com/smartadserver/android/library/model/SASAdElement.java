// Stand-in for the SmartAdServer SDK's com.smartadserver.android.library.model.SASAdElement (the SDK is
// not served by any registry): one ad as the local ad source describes it.
package com.smartadserver.android.library.model;

public class SASAdElement {

    private final int _siteId;
    private final String _pageId;
    private final int _formatId;
    private final long _displayDuration;
    private final String _content;

    public SASAdElement(int siteId, String pageId, int formatId, long displayDuration, String content) {
        _siteId = siteId;
        _pageId = pageId;
        _formatId = formatId;
        _displayDuration = displayDuration;
        _content = content;
    }

    public int getSiteId() {
        return _siteId;
    }

    public String getPageId() {
        return _pageId;
    }

    public int getFormatId() {
        return _formatId;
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
