/*
 * Extends the banner with a web cell and a native video cell, choosing between them by widget
 * type. HTML_WEB widgets and VIDEO widgets whose provider is public use the web cell, while VIDEO
 * widgets with a non-public provider use the video cell. updateModel runs the base update first
 * and then both cell updaters, each of which hides its own cell when it is not needed. Native
 * video plays are tracked through the video state listener. Public-provider plays are tracked on
 * the first touch-down, once per attachment, because _eventTracked is reset in
 * onDetachedFromWindow.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic.media;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.VideoEvent;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BaseBannerView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WebCellViewBanner;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoCellViewBanner;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoStateListener;
import com.ralvavan.utils.ServiceLocator;

public class MediaBannerView<T extends StitchWidgetBannerInterface> extends BaseBannerView<T> {

    /**
     * Limits the public-provider play event to one per attachment to a window.
     */
    private boolean _eventTracked = false;

    protected VideoCellViewBanner _videoCellViewBanner;
    protected WebCellViewBanner _webCellViewBanner;

    public MediaBannerView(Context context, StitchDefaultActionProcessor actionProcessor) {
        super(context, actionProcessor);
    }

    /**
     * The web cell is created lazily and stays invisible until the page-finished callback decides
     * whether to show it.
     */
    private void updateWebCellView(T widget) {

        if (widget.getType() == StitchWidgetType.HTML_WEB
                || (widget.getType() == StitchWidgetType.VIDEO && ((StitchWidgetVideoBannerInterface)widget).isProviderPublic())) {
            if (_webCellViewBanner == null) {
                _webCellViewBanner = new WebCellViewBanner(getContext());
                _webCellViewBanner.setVisibility(View.INVISIBLE);
                addView(_webCellViewBanner);
            }

            _webCellViewBanner.updateModel((StitchWidgetMediaBannerInterface) widget, new WebCellViewBanner.OnWebCellViewListener() {
                @Override
                public void onPageFinished(boolean isJavaScriptEnabled) {
                    // Without JavaScript the page cannot work, so the web view is hidden and the
                    // banner images are loaded in its place.
                    if (!isJavaScriptEnabled) {

                        _webCellViewBanner.setVisibility(View.INVISIBLE);

                        //Fall back to the banner images
                        displayBannerImages();
                    }
                    else {
                        // With JavaScript the web cell takes over, and both banner images are
                        // hidden behind it.
                        _webCellViewBanner.setVisibility(View.VISIBLE);
                        _parallaxedImageDraweeView.setVisibility(View.INVISIBLE);
                        _simpleDraweeViewFixedImage.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        else {
            // For other widget types the cell is kept but hidden, so it can be reused when a later
            // model needs it.
            if (_webCellViewBanner != null) {
                _webCellViewBanner.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateVideoCellView(T widget) {
        // Only VIDEO widgets with a non-public provider use the native video cell.
        if ((widget.getType() == StitchWidgetType.VIDEO && !((StitchWidgetVideoBannerInterface)widget).isProviderPublic())) {
            if (_videoCellViewBanner == null) {
                _videoCellViewBanner = new VideoCellViewBanner(getContext());
                addView(_videoCellViewBanner);
            }
            // The listener is replaced on every update, so play events refer to the current
            // _widget.
            _videoCellViewBanner.setVideoStateListener(createVideoStateListener());
            _videoCellViewBanner.setVisibility(View.VISIBLE);

            // For autoplay the cell is marked visible before the new model is set on it.
            if(((StitchWidgetVideoBannerInterface) widget).isAutoPlay()) {
                setVideoViewVisible(true);
            }

            _videoCellViewBanner.updateModel((StitchWidgetVideoBannerInterface) widget);
        }
        else {
            if (_videoCellViewBanner != null) {
                // The old model is cleared with null before the cell is hidden.
                _videoCellViewBanner.updateModel(null);
                _videoCellViewBanner.setVisibility(View.INVISIBLE);
            }
        }
    }

    private VideoStateListener createVideoStateListener(){
        return new VideoStateListener() {

            @Override
            public void onStart() {
                // A native play start is tracked each time; a pause sends nothing.
                trackOnPlayEvent(_widget);
            }

            @Override
            public void onPause() {

            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only touch-down is examined, and the result of super is returned, so this tracking does
        // not change touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trackOnYoutubePlayEvent(_widget);
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void updateModel(T widget) {
        super.updateModel(widget);

        updateWebCellView(widget);
        updateVideoCellView(widget);
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int currentScrollX, int currentScrollY) {
        super.animateItemInRecyclerView(recyclerViewHeight, currentScrollX, currentScrollY);

        // After the base parallax update: if the video cell has children, its state is refreshed
        // and its controls hidden; otherwise it is updated with its current item.
        if(_videoCellViewBanner != null){
            if(_videoCellViewBanner.getChildCount() > 0){
                _videoCellViewBanner.setCurrentState();
                _videoCellViewBanner.hideMediaController();
            }else{
                _videoCellViewBanner.cellViewUpdated(_videoCellViewBanner.getCellViewItem());
            }

        }
    }

    public void setVideoViewVisible(boolean visible){
        if(_videoCellViewBanner != null){
            _videoCellViewBanner.setViewVisible(visible);
        }
    }

    public void hideVideoControls(){
        if(_videoCellViewBanner != null){
            _videoCellViewBanner.hideMediaController();
        }
    }

    public void enableVideoControls(boolean enabled){
        if(_videoCellViewBanner != null){
            _videoCellViewBanner.setEnableVideoControls(enabled);
        }
    }

    protected void trackOnYoutubePlayEvent(StitchWidgetBannerInterface widget) {
        // Fires only for a VIDEO widget with a public provider and only if no event has been
        // tracked since the last attach.
        if (widget != null && widget.getType() == StitchWidgetType.VIDEO && ((StitchWidgetVideoBannerInterface) widget).isProviderPublic() && !_eventTracked) {
            _eventTracked = true;
            trackOnPlayEvent(widget);
        }
    }

    private void trackOnPlayEvent(StitchWidgetBannerInterface widget) {
        // Non-video widgets send nothing; the event carries an empty name, the widget reference as
        // the URL and the widget id.
        if (widget.getType() == StitchWidgetType.VIDEO) {
            ITracking tracking = ServiceLocator.getInstance().getService(ITracking.class);
            VideoEvent videoEvent = ServiceLocator.getInstance().getService(VideoEvent.class);
            if (tracking != null && videoEvent != null) {
                videoEvent.setVideoName("")
                        .setVideoUrl(widget.getReference())
                        .setVideoId(widget.getId())
                        .setType(8);
                tracking.onTrackEvent(videoEvent);
            }
        }
    }

    @Override
    protected void updateWidgetViewSize() {
        // Force the height of the widget for video banner
        if (_widget != null && _widget instanceof StitchWidgetVideoBannerInterface && ((StitchWidgetVideoBannerInterface)_widget).isResizable()) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            ViewGroup.LayoutParams layoutParams;
            if (getLayoutParams() != null) {
                layoutParams = getLayoutParams();
            }
            else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            layoutParams.height = _widget.getContent().getWidth() == 0 ? 0 : (width * _widget.getContent().getHeight() / _widget.getContent().getWidth());
            setLayoutParams(layoutParams);
        }
        else {
            super.updateWidgetViewSize();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reset lets the next attachment track a public-provider play again.
        _eventTracked = false;
    }

}
