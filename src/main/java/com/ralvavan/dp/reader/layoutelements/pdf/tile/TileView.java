/*
 * Shows a PDF page as a grid of rendered tiles once the view is zoomed past a total scale of 1.2;
 * below that it only notifies the load listener. setDataSource builds a DocumentPage
 * asynchronously, and most methods do nothing until its init callback stores it in _documentPage.
 * Scale changes flow through setCurrentScale and computeScale, which derive a fit scale and snap
 * it to a threshold zoom level before passing it to the DocumentPage. Rendering waits until 200 ms
 * after the last scale change. onDraw draws the tiles and then the search highlights, whose size
 * is pulsed by an animation that drives the zoom field.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Manage Tiles displays.<br/>
 * This view generates a {@link DocumentPage} containing a matrix of {@link Tile}, each representing a rendered portion of the Pdf.
 */
public class TileView extends AbsTileView {

	/**
	 * Tile edge length handed to every DocumentPage that setDataSource creates.
	 */
	private static int TILE_SIZE = 320;

	public static interface AsyncRequest<T> {
		void process(T object);
	}

	private DocumentPage _documentPage;
	private DocumentPage _releaseDocumentPage;
	private final Handler _handler = SafeHandler.getInstance().createHandler();
	/**
	 * Sorted zoom thresholds, built lazily by getSeuilZoomLevel; its floor snaps a computed zoom
	 * down so that nearby scales reuse one tile level.
	 */
	private final NavigableSet<Float> _seuilsSet = new ConcurrentSkipListSet<Float>();
	private float _totalScale;
	private boolean _scaleHappened;
	protected Rect _tileRect = new Rect();
	Rect _lastVisiRect = new Rect();
	Rect _visibleRect = new Rect();

	AnimationMultiple animHighlight = new AnimationMultiple();
	private HighlightStyle _highlight;
	private float _fitScale;

	private boolean _seuilsSetInitialized;
	private Float _firstFitScale = null;
	private boolean _firstFitScaleInitialized = false;
	private float _maxTilingZoom = Float.MAX_VALUE;

	private float _lastTileZoom = 0;
	private float _currentTileZoomLevel;
	private float _currentScale = 1.0f;
	private float _firstScale = 0.0f;

	private float _originalWidth;
	private float _originalHeight;
	private boolean _forceRenderOutsideVisible;
	private boolean _fastRender;
	private Constants.Rect _preloadRect;
	private PDFTileView.TileViewLoadListener _listener;
	private int _tileBackgroundColor = Color.TRANSPARENT;

	private LEPDFDescription _lePDFDescription;
	private boolean _pauseRendering;
	private boolean _stopDrawing;

	/**
	 * Repaints when the DocumentPage reports a refresh, unless rendering is paused.
	 */
	private final EventListener<Void> _refreshedListener = new EventListener<Void>() {

		@Override
		public void onNotify(Object sender, Void event) {
			if (!_pauseRendering) {
				invalidate();
			}
		}
	};

	public TileView(Context context) {
		super(context);

		// Auto-reverse makes the highlight zoom grow from 1 to 5 and come back, giving one pulse
		// per search.
		animHighlight.setAutoReversed(true);

		animHighlight.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

			@Override
			public void onAnimationMultipleChanged(Object animation, float[] values) {
				zoom = values[0];
				postInvalidate();
			}

			@Override
			public void onAnimationMultipleStopped(Object a) {

			}

			@Override
			public void onAnimationMultipleStarted(Object a) {

			}

			@Override
			public void onAnimationMultipleEnded(Object a) {
			}

		});
	}

	/**
	 * Rounds a value up to the nearest multiple of 1/nbDecimals.
	 */
	public static float roundTo(float a, float nbDecimals) {
		// Example: roundTo(1.6, 3) = ceil(4.8) / 3 = 5/3, about 1.667.
		return (float) (Math.ceil(a * nbDecimals) / nbDecimals);
	}

	@Override
	public void setDataSource(LEPDFDescription lePDFDescription) {
		_lePDFDescription = lePDFDescription;
		if (_releaseDocumentPage != null) {
			_releaseDocumentPage.close();
		}
		// Only _releaseDocumentPage is set now; _documentPage stays unset until the init callback
		// runs, so guarded calls are skipped meanwhile.
		_releaseDocumentPage = new DocumentPage(this, lePDFDescription.getFileSource().getAbsoluteFilePath(), lePDFDescription.getPageIndex(), _lePDFDescription.getSrcRect(),
				TILE_SIZE, _lePDFDescription.getPdfPageSize(), new DocumentPage.OnInitializedListener() {

					@Override
					public void onInitialized(DocumentPage documentPage) {
						try {
							_documentPage = documentPage;
							_documentPage.setOriginalSize(_originalWidth, _originalHeight);
							_documentPage.setTileBackgroundColor(_tileBackgroundColor);
							_documentPage.onRefreshed(_refreshedListener);
							_lePDFDescription.setPdfPageSize(_documentPage.getPageSize());

							_highlight = _lePDFDescription.getParentPage().getReaderSettings().getSearchSettings().getHighlightStyle();

							if (!TextUtils.isEmpty(ZaveIndex.getSearchedText())) {
								highlightText(ZaveIndex.getSearchedText());
							}
							render();

						} catch (Exception e) {
							e.printStackTrace();
							// On failure _documentPage stays null, so the null checks elsewhere
							// keep skipping rendering and drawing.
							_documentPage = null;
						}
					}
				});
	}

	@Override
	public void setOriginalSize(float width, float height) {
		_originalWidth = width;
		_originalHeight = height;
		if (_documentPage != null) {
			_documentPage.setOriginalSize(width, height);
		}
	}

	/**
	 * Compute the zoom for tile. Compute the zoom to generate new tile. Retrieve the one used before and compute in
	 * function of it which one is used, the previous one or the current one.
	 */
	private void computeCurrentTileZoom() {

		// The previous level is kept for comparison, so the chosen level changes only when the new
		// candidate is the closer choice.
		_lastTileZoom = _currentTileZoomLevel;

		/*
		 * We have a method to round the zoom level (pseudo-dichotomy), this method round by default to superior value.
		 * We specify true to have the inferior one.
		 */
		float lowerZoomLevel = getSeuilZoomLevel(_fitScale, true);
		float higherZoom = getSeuilZoomLevel(_fitScale, true);

		_currentTileZoomLevel = higherZoom;

		float ecart = Math.abs(higherZoom - _lastTileZoom);

		// On the first computation (_lastTileZoom is 0) the new level is always taken; otherwise
		// the candidate is compared against the distance from the last level.
		if (Math.abs(_currentTileZoomLevel - lowerZoomLevel) < ecart || _lastTileZoom == 0) {
			_currentTileZoomLevel = lowerZoomLevel;
		} else {
			_currentTileZoomLevel = _lastTileZoom;
		}

	}

	private void computeScale() {

		if (_documentPage == null || _documentPage.getCropRect().isEmpty()) {
			return;
		}

		/**
		 * If the first fit scale has never been set, we set it.
		 */
		if (!_firstFitScaleInitialized) {
			// Fit scale of the unzoomed page; e.g. width 1000, total scale 2, crop width 500 gives
			// 1000/2/500 = 1.0. It is computed only once and is the base for every threshold.
			_firstFitScale = (((float) getWidth() / _totalScale) / _documentPage.getCropRect().width());
			_firstFitScaleInitialized = true;
			if (_firstFitScale == 0 && ReaderEngineConstants.DEBUG_MODE) {
				throw new RuntimeException("FirstScale is 0");
			}
		}

		// Width-to-crop ratio at the current zoom; getSeuilZoomLevel turns it into a tile zoom
		// level.
		_fitScale = ((float) getWidth() / _documentPage.getCropRect().width());
		computeCurrentTileZoom();

		if (_documentPage != null) {
			_documentPage.setCurrentScale(_currentScale, _currentTileZoomLevel);
		}
	}

	/**
	 * Compute from the fitScale a zoom level. Zoom value reflect the ability of PDF Reader to change the quality of
	 * display.
	 */
	private float getSeuilZoomLevel(float fitScale, boolean useSeuilSet) {

		if (!_seuilsSetInitialized && useSeuilSet) {
			// Seeds thresholds for multiples of the first fit scale in steps of one third below
			// 10, each computed without snapping so the recursion does not loop.
			for (float i = 0; i < 10; i += 1f / 3f) {
				_seuilsSet.add(getSeuilZoomLevel(_firstFitScale * i, false));
			}

			_seuilsSetInitialized = true;
		}

		// Requires _firstFitScale, which computeScale sets first. Example: first fit 0.5, fit 0.8
		// gives val 1.6, roundVal 5/3, zoomFactor (5/3*0.8)/1.6 = 0.833.
		float val = fitScale / _firstFitScale;

		float roundVal = (roundTo(val, 3));
		float zoomFactor;

		if (val <= 1) {
			zoomFactor = _firstFitScale;
		} else {
			zoomFactor = (roundVal * fitScale) / val;
		}

		// Caps the zoom at _maxTilingZoom times the first fit scale, then truncates to one
		// decimal, e.g. 0.833 becomes 0.8.
		zoomFactor = (int) (Math.min(_maxTilingZoom * _firstFitScale, zoomFactor) * 10);
		zoomFactor /= 10.0f;

		if (useSeuilSet) {
			// Uses the largest threshold not above the value; if none is that low, the truncated
			// value stays.
			Float tmp = _seuilsSet.floor(zoomFactor);
			if (tmp != null) {
				zoomFactor = tmp;
			}
		}

		return zoomFactor;
	}

	@Override
	public void setCurrentScale(float scale, float totalScale) {

		// The first scale received is recorded once and never overwritten.
		if (_firstScale == 0.0f) {
			_firstScale = scale;
		}

		_totalScale = totalScale;

		if (_currentScale != scale) {
			_currentScale = scale;
			computeScale();

			// begin rendering after some time scale is not happening
			if (_totalScale > 1.2 && _documentPage != null) {
				_scaleHappened = true;

				// wait 200ms
				_handler.removeCallbacks(_scaleHappenedRunnable);
				_handler.postDelayed(_scaleHappenedRunnable, 200);
			}

		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private final Runnable _scaleHappenedRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				_scaleHappened = false;
				render();
				invalidate();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void enableFastRender(boolean enable) {
		if (_fastRender != enable) {
			_fastRender = enable;
		}
	}

	@Override
	public void setVisibleRect(Rect rect) {
		if (_documentPage != null) {
			render();
			_lastVisiRect.set(_visibleRect);
			_visibleRect.set(rect);
		}
		invalidate();
	}

	@Override
	public void setMaxTilingZoom(float maxTilingZoom) {
		if (Float.isInfinite(maxTilingZoom) || Float.isNaN(maxTilingZoom)) {
			// Non-finite limits fall back to 2, which keeps the cap in getSeuilZoomLevel finite.
			_maxTilingZoom = 2;
		} else {
			_maxTilingZoom = maxTilingZoom;
		}
	}

	@Override
	public void setTileBackroundColor(int tileBackgroundColor) {
		_tileBackgroundColor = tileBackgroundColor;
	}

	@Override
	public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener) {
		_listener = listener;
	}

	@Override
	public void forceRenderOutside(boolean forceRenderOutsideVisible) {
		_forceRenderOutsideVisible = forceRenderOutsideVisible;
	}

	@Override
	public void unload() {
		if (_releaseDocumentPage != null) {
			_releaseDocumentPage.removeRefreshedListener(_refreshedListener);
			_releaseDocumentPage.close();
			DocumentPage.reset();
			_documentPage = null;
			_releaseDocumentPage = null;
		}
	}

	@Override
	public void preloadRect(float currentScale, Constants.Rect preloadRect) {
		// While a scale settles or the page is not zoomed in, the rect is kept, and render()
		// replays it after the main render.
		if (!_scaleHappened && _documentPage != null && _totalScale > 1.2) {
			computeScale();
			_documentPage.render(_currentTileZoomLevel, preloadRect);
		} else {
			_preloadRect = preloadRect;
		}
	}

	@Override
	public void forceLoad() {
		performTilesLoaded();
	}

	protected void render() {
		computeScale();

		if (_documentPage == null) {
			return;
		}
		_documentPage.computeLocationOnScreen();

		// begin rendering after some time scale is not happening
		if (_pauseRendering || _scaleHappened || _totalScale <= 1.2) {
			return;
		}

		_documentPage.render(_currentTileZoomLevel);

		// A preload saved by preloadRect is rendered once and then dropped.
		if (_preloadRect != null) {
			_documentPage.render(_currentTileZoomLevel, _preloadRect);
			_preloadRect = null;
		}
	}

	@Override
	public void highlightText(String text) {
		if (_documentPage != null) {
			_documentPage.highlightText(text);

			if (!TextUtils.isEmpty(text)) {
				animHighlight.startAnimation(1f, 5f, 300);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At total scale 1.2 or below no tiles are drawn, and the listener is told tiles are
		// loaded on every draw.
		if (_totalScale > 1.2) {
			if (_documentPage != null) {
				if (!_stopDrawing) {
					_documentPage.draw(canvas, _fastRender, 1f);
				}
			}
		} else {
			// The listener fires on each draw in this branch, so it may be called repeatedly.
			performTilesLoaded();
		}

		if (_documentPage != null) {
			_documentPage.drawHighlights(canvas, _highlight, zoom);
		}
		super.onDraw(canvas);
	}

	public void performTilesLoaded() {
		if (_listener != null) {
			_listener.onTilesLoaded(this);
		}
	}

	@Override
	public void resumeTileWithoutDelay() {
		_stopDrawing = false;
		invalidate();
	}

	@Override
	public void freeMemory() {
		super.freeMemory();
		if (_releaseDocumentPage != null) {
			_releaseDocumentPage.resetGrids();
		}
	}

	private float zoom = 1;

	@Override
	protected boolean onSetAlpha(int alpha) {
		// Returning true tells the framework this view applies alpha itself, so no offscreen layer
		// is used for it.
		return true;
	}

	@Override
	public void onAnimationStart(double x, double y, double xmove, double ymove, double from, double to) {
		super.onAnimationStart(x, y, xmove, ymove, from, to);
		// Animations that change the scale by more than 0.5 hide the tiles until
		// resumeTileWithoutDelay clears _stopDrawing.
		if (Math.abs(to - from) > 0.5) {
			_stopDrawing = true;
		}
	}

	@Override
	public void pauseTileLoading() {
	}
}
