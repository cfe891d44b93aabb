package com.ralvavan.stitch.presentation.service.tracking;

/**
 * A tracking event about a video of the store: its name, address and widget id.
 */
public class VideoEvent extends GlobalStitchEvent {

    /**
     * All three fields stay null until set; the id is the widget's.
     */
    private String _videoName;
    private String _videoUrl;
    private String _videoId;

    /**
     * Call these before setType in a chain: setType returns GlobalStitchEvent, which has no video
     * setters.
     */
    public VideoEvent setVideoName(String videoName) {
        _videoName = videoName;
        return this;
    }

    public VideoEvent setVideoUrl(String videoUrl) {
        _videoUrl = videoUrl;
        return this;
    }

    public VideoEvent setVideoId(String videoId) {
        _videoId = videoId;
        return this;
    }

    public String getVideoName() {
        return _videoName;
    }

    public String getVideoUrl() {
        return _videoUrl;
    }

    public String getVideoId() {
        return _videoId;
    }
}
