/*
 * Keeps one VideoView as the only child, rebuilds it on each model update, and keeps playback in
 * step with the view's visibility and the widget's autoplay flag. updateModel stores the widget
 * and hands it to cellViewUpdated, which replaces the child, reports start and pause to the
 * listener, sets looping once prepared, attaches the shared controller when controls are enabled,
 * and applies setCurrentState. setViewVisible and setEnableVideoControls change their flag and
 * apply it to the current player and to later ones.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic.media.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface;

/**
 * The native player of a video banner: plays the widget's video (its reference), with the player's
 * controls, from the start when the widget plays automatically.
 */
public class VideoCellViewBanner extends FrameLayout {

    private StitchWidgetVideoBannerInterface _widget;

    private VideoStateListener _videoStateListener;

    private final MediaController _mediaController;

    /**
     * Starts true, so a new autoplay player starts before any setViewVisible call.
     */
    private boolean _viewVisible = true;

    private boolean _controlsEnabled = true;

    public VideoCellViewBanner(Context context) {
        super(context);
        _mediaController = new MediaController(context);
    }

    public void setVideoStateListener(VideoStateListener videoStateListener) {
        _videoStateListener = videoStateListener;
    }

    /**
     * @param widget the video to play; null stops and removes the player
     */
    public void updateModel(StitchWidgetVideoBannerInterface widget) {
        _widget = widget;
        if (widget == null) {
            removeAllViews();
        } else {
            cellViewUpdated(widget);
        }
    }

    public StitchWidgetVideoBannerInterface getCellViewItem() {
        return _widget;
    }

    /**
     * Makes the player of the video again.
     */
    public void cellViewUpdated(final StitchWidgetVideoBannerInterface widget) {
        removeAllViews();
        if (widget == null) {
            return;
        }
        // Subclassed so that every start and pause, whether from setCurrentState or from the
        // controller's buttons, reaches the listener.
        VideoView videoView = new VideoView(getContext()) {
            @Override
            public void start() {
                super.start();
                if (_videoStateListener != null) {
                    _videoStateListener.onStart();
                }
            }

            @Override
            public void pause() {
                super.pause();
                if (_videoStateListener != null) {
                    _videoStateListener.onPause();
                }
            }
        };
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is set on the MediaPlayer, which is only handed over once the video is
                // prepared.
                mediaPlayer.setLooping(widget.isLoop());
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Read from the flag here, so a player rebuilt after setEnableVideoControls(false) stays
        // without controls.
        videoView.setMediaController(_controlsEnabled ? _mediaController : null);
        videoView.setVideoURI(Uri.parse(widget.getReference()));
        setCurrentState();
    }

    /**
     * Plays a visible video that plays automatically; pauses a hidden one.
     */
    public void setCurrentState() {
        VideoView videoView = getVideoView();
        if (videoView == null) {
            return;
        }
        if (!_viewVisible && videoView.isPlaying()) {
            videoView.pause();
        } else if (_viewVisible && _widget != null && _widget.isAutoPlay() && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    public void hideMediaController() {
        _mediaController.hide();
    }

    public void setViewVisible(boolean visible) {
        _viewVisible = visible;
        setCurrentState();
    }

    public void setEnableVideoControls(boolean enabled) {
        _controlsEnabled = enabled;
        if (getVideoView() != null) {
            getVideoView().setMediaController(enabled ? _mediaController : null);
        }
    }

    /**
     * The cast holds because cellViewUpdated removes all children before adding the player.
     */
    private VideoView getVideoView() {
        return getChildCount() > 0 ? (VideoView) getChildAt(0) : null;
    }
}
