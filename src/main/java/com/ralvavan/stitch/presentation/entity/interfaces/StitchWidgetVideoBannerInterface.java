package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * A banner that plays a video (its reference is the video's address): in a web page for a public
 * provider, else in a native player.
 */
public interface StitchWidgetVideoBannerInterface extends StitchWidgetMediaBannerInterface {

    /**
     * Each flag is false for a StitchWidgetVideo whose server widget leaves it out.
     */
    boolean isProviderPublic();

    boolean isAutoPlay();

    boolean isLoop();

    /**
     * @return true when the banner takes the screen's width and the height of the video's ratio
     */
    boolean isResizable();
}
