/*
 * Hosts a scrollable sub-layout in a SubLayoutContainer, paints its own horizontal and vertical
 * scroll bars over it, and maps channel markers onto the scroll range. onSizeChanged passes the
 * view size to the container and, on first sizing or after an unload, initialises its bounds and
 * shows it on a later handler post. updateScrollBars takes the container bounds, resizes the bars
 * when flagged, positions them, then checks markers once the container is Loaded or Started.
 * resetAnchorsPositions and computeMainMarker share _markerByChannels: the first turns marker
 * bounds into scroll positions, the second picks the visible marker covering the current offset.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Collections;

public class SubLayoutPagerPage extends LayoutPagerPage implements
        IGenItemObserver<Page>, ILayoutPager, LayoutContainer.OnLoadingListener {

	// ***********************************************************************************************************************
	// MEMBERS
	// ***********************************************************************************************************************

	/** Parent event well. */
	private ITouchEventWell _parentEventWell;
	
	// **** Scrollbars
	/** Callback for a drawable used in scrollBar. */
	private Drawable.Callback _scrollbarCallback;
	/** Scroll bar for horizontal. */
	private ScrollBarDrawable _horizontalScrollBar;
	/** Scroll bar for vertical. */
	private ScrollBarDrawable _verticalScrollBar;
	/** Temporary ArrayList allowing to store Marker from parentRect **/
	private ArrayList<LEMarker> _elligibleMarkersTmp;

	// **** Preferences
	private boolean _firstInit = true; 
	/**
	 * Set on every size change so the next updateScrollBars recomputes bar lengths for the new
	 * view size.
	 */
	private boolean _initScrollBarSize = false;
	private boolean _isScrollBarShowed = true;
	private boolean _isScrollBarAlwaysShowed = false;
	/**
	 * Set by unload and cleared by load and start; lets onSizeChanged initialise the container
	 * again after an unload.
	 */
	private boolean _isUnload = false;

	/** Constructor. */
	public SubLayoutPagerPage(Context context, ITouchEventWell touchEventWell) {
		super(context);
		
		_overlayFactory = null;
		_parentEventWell = touchEventWell;
		
		// A ViewGroup skips its own draw by default; clearing this flag makes draw run so the
		// scroll bars get painted.
		setWillNotDraw(false);
		
		_scrollbarCallback = new Drawable.Callback() {
			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {}
		
			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {}
		
			@Override
			public void invalidateDrawable(Drawable who) {
				// Redraw requests from the bars are forwarded only while bars are shown.
				if (_isScrollBarShowed)
					invalidate();
			}
		};
	
		// Init the scrollBar.
		_horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
		_horizontalScrollBar.shownAtStart(false);
		_horizontalScrollBar.setCallback(_scrollbarCallback);
	
		_verticalScrollBar = new ScrollBarDrawable(getContext(), true);
		_verticalScrollBar.shownAtStart(false);
		_verticalScrollBar.setCallback(_scrollbarCallback);
	
		_elligibleMarkersTmp = new ArrayList<LEMarker>();
		
		buildUI();
		
		// Applies the default of false to both bars; updateModel later replaces it with the reader
		// setting.
		setAlwaysShowScrollBar(_isScrollBarAlwaysShowed);
	}

	public void preload(SnapDirectionType snapDirection) {
		_layoutContainer.preload(snapDirection);
	};

	public void load() {
		_isUnload = false;
		_layoutContainer.load(true);
	}

	public void buildUI() {
		// The container shares the parent touch well, and this page listens to its loading.
		_layoutContainer = new SubLayoutContainer(getContext(), _parentEventWell);
		_layoutContainer.addOnLoadingListener(this);
		addView(_layoutContainer);
	}

	@Override
	public void updateModel(Page viewModel) {
		// Set model
		super.updateModel(viewModel);
		// Set preferences scroll bar visible
		setAlwaysShowScrollBar(viewModel.getReaderSettings().isSubLayoutScrollBarsAlwaysVisible());
	}

	@Override
    public void resetAnchorsPositions() {
		// measuredSize is the view length along the scrolling axis and measuredSizeScroll the
		// scroll range; content height 3000 in a 1000 view gives a range of 2000.
		int measuredSize = 0;
		int measuredSizeScroll = 0;
		if (((LESubLayoutPageDescription)_model).isVertical()) {
			measuredSize = getMeasuredHeight();
			measuredSizeScroll = (int)_layoutContainer.getBounds().size.height - measuredSize;
		} else {
			measuredSize = getMeasuredWidth();
			measuredSizeScroll = (int)_layoutContainer.getBounds().size.width - measuredSize;
		}
		
		// sizeScale is the content's length along the scrolling axis over the scroll range;
		// measuredSizeScroll of zero (content no larger than the view) gives Infinity or NaN in
		// double division rather than an exception.
		double sizeScale = (((LESubLayoutPageDescription)_model).isVertical() ? _layoutContainer.getBounds().size.height : _layoutContainer.getBounds().size.width) / measuredSizeScroll;
		
		// Parse each channels
		for (String key : _markerByChannels.keySet()){
			ArrayList<LEMarker> markers = _markerByChannels.get(key);
			
			// calc percent position of each anchor
			for (LEMarker marker : markers) {
				if (((LESubLayoutPageDescription)_model).isVertical()) {
					// Bounds are mapped proportionally into the scroll range: a marker at y 1500
					// with height 300 in content 3000 and range 2000 gets start 1000 and end 1200.
					marker.setOrderPosition((int)marker.getBounds().origin.y);
					marker.setStartPosition((int)((marker.getBounds().origin.y / _layoutContainer.getBounds().size.height) * measuredSizeScroll));
					marker.setEndPosition((int)(((marker.getBounds().origin.y  + marker.getBounds().size.height) / _layoutContainer.getBounds().size.height) * measuredSizeScroll));					
				} else {
					marker.setOrderPosition((int)marker.getBounds().origin.x);
					marker.setStartPosition((int)((marker.getBounds().origin.x / _layoutContainer.getBounds().size.width) * measuredSizeScroll));
					marker.setEndPosition((int)(((marker.getBounds().origin.x  + marker.getBounds().size.width) / _layoutContainer.getBounds().size.width) * measuredSizeScroll));
				}
			}
			
			// Sorting uses LEMarker's own ordering; the pair pass below treats neighbours in that
			// order as adjacent.
			Collections.sort(markers);
					
			// add some blank space margin
			LEMarker m1, m2;
			// Walks adjacent pairs, so a channel with fewer than two markers keeps its
			// proportional range untouched.
			for (int i=0; i+1<markers.size(); ) {
				m1 = markers.get(i);
				m2 = markers.get(i+1);
				// The first marker starting within one view length of the top is stretched to 0;
				// with sizeScale 1.5, start 500 gives 750, below 1000, so start becomes 0.
				if (i==0 && m1.getStartPosition() * sizeScale < measuredSize)
					m1.setStartPosition(0);
				// Markers closer than one view length meet at the rounded midpoint: end 1200 and
				// start 1800 with a 1000 view give 2200 above 1800, so both become 1500.
				if (m1.getEndPosition() + measuredSize > m2.getStartPosition()) {
					int pos = (int) (((float)(m1.getEndPosition() + m2.getStartPosition()) / 2.)+0.5);
					m1.setEndPosition(pos);
					m2.setStartPosition(pos);
				}
				// For the last pair, when the range left after m2's scaled end is shorter than one
				// view length, m2 is stretched to the end of the scroll range.
				if (i+2 == markers.size() && measuredSizeScroll - (m2.getEndPosition() * sizeScale) < measuredSize)
					m2.setEndPosition(measuredSizeScroll);
				i++;
			}
		}
	}
    
    @Override
    protected LEMarker computeMainMarker(String channelId){
    	// Offset is the negated container origin on the scrolling axis, divided by the container
    	// scale to compare with marker positions.
    	int offest = (int)-_layoutContainer.getBounds().origin.y;
    	if (!((LESubLayoutPageDescription)_model).isVertical())
    		offest = (int)-_layoutContainer.getBounds().origin.x;
    	double currentPosition =  offest / _layoutContainer.getScale();
         
        LEMarker mainMarker = null;
        ArrayList<LEMarker> markers = getVisibleMarkers(channelId);
        // A lone visible marker is chosen whatever the position; otherwise the first one whose
        // range contains the offset, or null if none does.
        if (markers.size() == 1)
        	mainMarker = markers.get(0);
        for (int i=0; mainMarker == null && i<markers.size(); i++) {
        	if (markers.get(i).getStartPosition() <= currentPosition
                    && markers.get(i).getEndPosition() >= currentPosition) {
        		mainMarker = markers.get(i);
        	}
        }
       
        return mainMarker;
    }
    
    // Return a list of LEMarker contains into parentRect
    private ArrayList<LEMarker> getVisibleMarkers(String channelId){
    	// Returns the shared temporary list, so each call overwrites the previous result.
    	ArrayList<LEMarker> allMarkerFromChannel = _markerByChannels.get(channelId);
    	_elligibleMarkersTmp.clear();
    	for(LEMarker currentMarker : allMarkerFromChannel){
    		if(currentMarker.isVisibleFromParentRect()){
    			_elligibleMarkersTmp.add(currentMarker);
    		}
    	}
    	
    	return _elligibleMarkersTmp;
    }

	// ***********************************************************************************************************************
	// Scroll bars methods.
	// ***********************************************************************************************************************
	private void initScrollBars(Constants.Rect bounds) {
		// Bar length is view length squared over content length: view 1000 and content 4000 give
		// 250. Zero-size bounds leave the bars unchanged.
		if (bounds.size.width > 0 && bounds.size.height > 0) {
			if (_horizontalScrollBar != null) {
				double size = getWidth() * 1. / bounds.size.width;
				_horizontalScrollBar.setSize((int) (size * getWidth() + 0.5));
			}
			if (_verticalScrollBar != null) {
				double size = getHeight() * 1. / bounds.size.height;
				_verticalScrollBar.setSize((int) (size * getHeight() + 0.5));
			}
		}
	}

	public boolean isScrollBarShowed() {
		return _isScrollBarShowed;
	}

	public void setShowScrollBar(boolean showScrollBar) {
		this._isScrollBarShowed = showScrollBar;
	}

	public boolean isAlwaysShowScrollBar() {
		return _isScrollBarAlwaysShowed;
	}

	public void setAlwaysShowScrollBar(boolean alwayShowScrollBar) {
		_isScrollBarAlwaysShowed = alwayShowScrollBar;
		_horizontalScrollBar.setAlwaysVisible(alwayShowScrollBar);
		_verticalScrollBar.setAlwaysVisible(alwayShowScrollBar);
	}

	public ComponentStateType getComponentStateType() {
		return _layoutContainer.getComponentStateType();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		// Bars are confined to the new view size.
		_horizontalScrollBar.setMaxRight(getWidth());
		_horizontalScrollBar.setMaxBottom(getHeight());
		_verticalScrollBar.setMaxRight(getWidth());
		_verticalScrollBar.setMaxBottom(getHeight());
		_initScrollBarSize = true;
		
		// Parent bounds are updated on every size change, even a zero one.
		_layoutContainer.setParentBounds(new Constants.Rect(0, 0, w, h));
		
		// First init or after an unload
		if (w != 0 && h != 0 && (_firstInit || _isUnload)) {
			_firstInit = false;
			_layoutContainer.initBounds(new Constants.Rect(0, 0, w, h));

			_layoutContainer.initPreview(true);

			// Posted so the layout request and showing the container run after the current
			// size-change pass.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_layoutContainer.requestLayout();
					_layoutContainer.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void updateScrollBars(Constants.Rect containerBounds) {
		// Bars are resized when the horizontal bar has no size yet or after a size change.
		if (!_horizontalScrollBar.isSizeReady() || _initScrollBarSize) {
			initScrollBars(containerBounds);
			_initScrollBarSize = false;
		}

		// A bar shorter than the view means content overflows; its value is offset over range, so
		// width 3000, view 1000 and origin.x -500 give 0.25. Otherwise the bar is hidden.
		if (_horizontalScrollBar.getSize() < getWidth()) {
			int scrollX = (int) (containerBounds.size.width - getWidth());
			_horizontalScrollBar.setCurrentValue((float) -containerBounds.origin.x * 1 / scrollX, true);
		} else
			_horizontalScrollBar.hide();
		// Pour la vertical
		if (_verticalScrollBar.getSize() < getHeight()) {
			int scrollY = (int) (containerBounds.size.height - 1 * getHeight());
			_verticalScrollBar.setCurrentValue((float) -containerBounds.origin.y * 1 / scrollY, true);
		} else
			_verticalScrollBar.hide();
		
		onScrollBarsUpdapted();
		
	}

	protected void onScrollBarsUpdapted() {
		// Markers are handled only while the container is Loaded or Started; channels are built
		// lazily and checked only when layout elements exist.
		if (_layoutContainer.getComponentStateType() == ComponentStateType.Loaded
				|| _layoutContainer.getComponentStateType() == ComponentStateType.Started) {
			if (_markerByChannels == null)
				initMarkerChannels();
			//Check Markers (on Scroll & on load after a sleep).
			if (!getLayoutContainer().getLayoutElements().isEmpty() && _markerByChannels != null)
				checkMarkers();
		}
	}

	// ***********************************************************************************************************************
	// DRAWING METHODS
	// ***********************************************************************************************************************

	@Override
	public void draw(Canvas canvas) {
		if (_isScrollBarShowed) {
			// Saving and restoring around super.draw gives the bars the untouched canvas state,
			// and drawing them afterwards puts them over the children.
			canvas.save();
			super.draw(canvas);
			canvas.restore();

			drawScrollBars(canvas);
		} else {
			super.draw(canvas);
		}
	}

	protected void drawScrollBars(Canvas canvas) {
		// The horizontal bar is drawn last, on top of the vertical one.
		_verticalScrollBar.draw(canvas);
		_horizontalScrollBar.draw(canvas);
	}

	// ***********************************************************************************************************************
	// ILayoutPager METHODS
	// ***********************************************************************************************************************

	@Override
	public void onPagerScroll(Pager pager, int index, int x, int y, int dx, int dy, int scrollX, int scrollY) {
		super.onPagerScroll(pager, index, x, y, dx, dy, scrollX, scrollY);
	}

	@Override
	public void setFactorScale(double factorScale) {
		// Scale limits are switched off during the scale change and switched back on in finally,
		// even if super.setFactorScale throws.
		try {
			_layoutContainer.applyLimitScale(false);
			_layoutContainer.disableLimit();
			super.setFactorScale(factorScale);
		} finally {
			_layoutContainer.applyLimitScale(true);
			_layoutContainer.enableLimit();
		}
	}

	@Override
	public void unload(SnapDirectionType snapDirection) {
		super.unload(snapDirection);
		// Flagged after super.unload so the next non-zero onSizeChanged initialises the container
		// again.
		_isUnload = true;
	}

	@Override
	public void start() {
		super.start();

		_isUnload = false;
	}

	public LayoutContainer.OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit(){
		// Scroll permission is held by the container; these accessors pass straight through to it.
		return _layoutContainer.getOnLayoutContainerScrollPermit();
	}

	public void setOnLayoutContainerScrollPermit(LayoutContainer.OnLayoutContainerScrollPermit onLayoutContainerScrollPermit){
		_layoutContainer.setOnLayoutContainerScrollPermit(onLayoutContainerScrollPermit);
	}
}
