package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.IGenItemObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of a pager: a LayoutContainer showing one Page, and the markers of its content grouped
 * by channel, each channel with its main marker.
 */
public class LayoutPagerPage extends FrameLayout implements IGenItemObserver<Page>, ILayoutPager, LayoutContainer.OnLoadingListener {

    /**
     * Makes the view drawn over a page, such as the highlight of a selected area.
     */
    public interface OverlayFactory {
        View createOverlay(LayoutPagerPage page);
    }

    protected OverlayFactory _overlayFactory;
    protected LayoutContainer _layoutContainer;
    protected Page _model;
    /** Markers of the loaded content by channel; null until made again after a load. */
    protected Map<String, ArrayList<LEMarker>> _markerByChannels;
    protected Handler _handler;

    private View _overlay;

    /**
     * For pages that make their own container.
     */
    public LayoutPagerPage(Context context) {
        super(context);
        // Only this constructor leaves _layoutContainer null, so a subclass using it must set the
        // container before any method here that uses it runs.
        _handler = SafeHandler.getInstance().createHandler();
    }

    /**
     * A page of the reader's pager.
     */
    public LayoutPagerPage(Context context, ITouchEventWell touchEventWell, OverlayFactory overlayFactory) {
        this(context);
        _overlayFactory = overlayFactory;
        _layoutContainer = new LayoutContainer(context, touchEventWell);
        // Each completed load clears the marker map (onLayoutContainerLoaded), so markers are
        // grouped again from the new content.
        _layoutContainer.addOnLoadingListener(this);
        addView(_layoutContainer);
    }

    @Override
    public void updateModel(Page page) {
        _model = page;
        // The markers of the previous page's content must not survive; the map is rebuilt by
        // initMarkerChannels when next needed.
        _markerByChannels = null;
        _layoutContainer.updateModel(page);
    }

    public Page getModel() {
        return _model;
    }

    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    public void load() {
        _layoutContainer.load(true);
    }

    public void start() {
        _layoutContainer.start();
    }

    public void unload(SnapDirectionType snapDirection) {
        _layoutContainer.unload();
        _markerByChannels = null;
    }

    /**
     * @return the view over the page, made by the overlay factory the first time
     */
    public View getPageOverlay() {
        // Made once and added after the container, so the FrameLayout draws it above the content;
        // without a factory this always returns null.
        if (_overlay == null && _overlayFactory != null) {
            _overlay = _overlayFactory.createOverlay(this);
            addView(_overlay);
        }
        return _overlay;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Parent bounds are set even at zero size, but bounds and preview wait for a real size, as
        // a 0x0 size comes before the first layout.
        Constants.Rect bounds = new Constants.Rect(0, 0, w, h);
        _layoutContainer.setParentBounds(bounds);
        if (w != 0 && h != 0) {
            _layoutContainer.initBounds(bounds);
            _layoutContainer.initPreview(true);
        }
    }

    @Override
    public void onLayoutContainerLoaded(LayoutContainer container) {
        _markerByChannels = null;
    }

    /**
     * The markers' anchors are placed again, from their new bounds, when next needed.
     */
    public void onContentSizeChanged() {
        _markerByChannels = null;
    }

    // ***********************************************************************************************************************
    // MARKERS
    // ***********************************************************************************************************************

    /**
     * Groups the markers of the content by channel and places their anchors.
     */
    protected void initMarkerChannels() {
        // Rebuilt from scratch, keeping each channel's markers in the container's element order;
        // anchors are reset only once the map is complete.
        _markerByChannels = new HashMap<>();
        for (LayoutElement<?> element : _layoutContainer.getLayoutElements()) {
            if (element instanceof LEMarker) {
                String channel = ((LEMarker) element).getChannel();
                // A channel's list is made with its first marker, so every key holds at least one
                // marker and computeMainMarker never gets a missing list.
                if (!_markerByChannels.containsKey(channel)) {
                    _markerByChannels.put(channel, new ArrayList<LEMarker>());
                }
                _markerByChannels.get(channel).add((LEMarker) element);
            }
        }
        resetAnchorsPositions();
    }

    /**
     * Places the markers' anchors in the page's scroll range; a page that does not scroll has
     * nothing to place.
     */
    public void resetAnchorsPositions() {
    }

    /**
     * @return the marker of the channel that the page shows: on a page that does not scroll, the
     *         first one in view
     */
    protected LEMarker computeMainMarker(String channelId) {
        // Returns null when no marker of the channel is in view.
        for (LEMarker marker : _markerByChannels.get(channelId)) {
            if (marker.isVisibleFromParentRect()) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Makes the main marker of each channel the only main one of its channel.
     */
    protected void checkMarkers() {
        // Needs the map built by initMarkerChannels; each channel ends with exactly one main
        // marker, or none when computeMainMarker returns null.
        for (String channel : _markerByChannels.keySet()) {
            LEMarker main = computeMainMarker(channel);
            for (LEMarker marker : _markerByChannels.get(channel)) {
                marker.setMain(marker == main);
            }
        }
    }

    // ***********************************************************************************************************************
    // ILayoutPager
    // ***********************************************************************************************************************

    /**
     * The page's own content does not follow the pager.
     */
    @Override
    public void onPagerScroll(Pager pager, int index, int x, int y, int dx, int dy, int scrollX, int scrollY) {
    }

    /**
     * Zooms the content about its view's centre.
     */
    @Override
    public void setFactorScale(double factorScale) {
        // Division by a double keeps half pixels: a 1081x1920 view zooms about (540.5, 960).
        _layoutContainer.setScale(factorScale, getWidth() / 2., getHeight() / 2.);
    }
}
