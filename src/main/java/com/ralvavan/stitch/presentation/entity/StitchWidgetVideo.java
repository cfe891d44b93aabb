/*
 * Adds to the web banner the four playback flags of a video banner; each is read from the widget's
 * source map on every call and is false when the server leaves it out.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface;
import com.ralvavan.utils.CollectionsUtils;

/**
 * A banner that plays the video of its reference.
 */
@DatabaseTable
public class StitchWidgetVideo extends StitchWidgetMediaBanner implements StitchWidgetVideoBannerInterface {

    /**
     * The source key is "publicProvider", not the method's name.
     */
    @Override
    public boolean isProviderPublic() {
        return CollectionsUtils.optBooleanFromMap(getSource(), "publicProvider", false);
    }

    @Override
    public boolean isAutoPlay() {
        return CollectionsUtils.optBooleanFromMap(getSource(), "autoPlay", false);
    }

    @Override
    public boolean isLoop() {
        return CollectionsUtils.optBooleanFromMap(getSource(), "loop", false);
    }

    @Override
    public boolean isResizable() {
        return CollectionsUtils.optBooleanFromMap(getSource(), "resizable", false);
    }
}
