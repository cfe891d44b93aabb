/*
 * Manages one PDF page drawn as bitmap tiles at several zoom levels, with search highlights
 * painted on top. The constructor starts a background task on the serial AsyncTask executor. That
 * task opens the document, parses the page, reads its real size, converts the crop rect to page
 * units and sets the initialized flag. Both render methods do nothing until that flag is set.
 * After it, they fetch or create one TilesGrid per zoom, and tile load and alpha events dispatch
 * the refreshed event. close cancels the init task, resets the grids and, on the same serial
 * executor, waits for the semaphore permits before closing the page and document.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class DocumentPage {
    /**
     * close asks for all of these permits at once, so it waits while any permit is held elsewhere.
     * It waits only until its timeout, then goes on to close either way.
     */
    private static final int CLOSE_SEMAPHORE_PERMITS = 10;

    public interface OnInitializedListener {
        void onInitialized(DocumentPage documentPage);
    }

    final String _pdfPath;
    final int _pageIndex;

    /**
     * Stays null when no non-empty crop was given. Once set, it is in page units, because
     * computeRect scales fractional values by the page size.
     */
    private RectF _cropRect;
    /**
     * Edge length of a tile at its grid's own zoom.
     */
    int _tileSize;
    /**
     * View width divided by crop width, set by setOriginalSize; stays 0 until then.
     */
    float _contentScale;
    float _currentScale;
    /**
     * Zoom of the grid chosen by setCurrentScale; it is used as the key into _grids.
     */
    float _currentTileZoom;

    /**
     * Inclusive tile column and row range seen on screen, filled by computeVisibleIndex and read
     * by isVisible.
     */
    private int _startH;
    private int _endH;
    private int _startV;
    private int _endV;

    PDFPage _page;
    ZalteroUtils.DocumentHolder _holder;
    final Semaphore _closeSemaphore = new Semaphore(CLOSE_SEMAPHORE_PERMITS);

    private AsyncTask<Void, Void, Void> _initTask;
    private final View _parentView;

    private final Event<Void> _refreshedEvent = new Event<>();

    private final Point _locationOnScreen = new Point();
    /**
     * One reused instance: each call to getVisibleRect overwrites it and returns the same object.
     */
    final Constants.Rect _visibleRect = new Constants.Rect();

    Constants.Size _pageSize = null;

    int _tileBackgroundColor;

    /**
     * Float keys must match exactly, so 2.0f and 2.0001f give two separate grids.
     */
    HashMap<Float, TilesGrid> _grids = new HashMap<>();
    private TilesGrid _currentGrid;
    /**
     * Holds the same grids as _grids, ordered by ascending zoom. The comparator treats equal zooms
     * as duplicates, but getGrid only adds a grid after a map miss.
     */
    ConcurrentSkipListSet<TilesGrid> _sortedGrids = new ConcurrentSkipListSet<>(new Comparator<TilesGrid>() {
        @Override
        public int compare(TilesGrid lhs, TilesGrid rhs) {
            return lhs._zoom < rhs._zoom ? -1 : (lhs._zoom > rhs._zoom ? 1 : 0);
        }
    });

    Paint _highlightPaint = new Paint();
    RectF _highlightRect = new RectF();
    private List<RectF> _highlights;

    private float _originalViewWidth;
    private float _originalViewHeight;

    /**
     * Refreshes only when a tile becomes loaded, not when it is unloaded.
     */
    EventListener<Void> _tileLoaded = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void event) {
            Tile tile = (Tile) sender;
            if (tile.isLoaded()) {
                performRefreshed();
            }
        }
    };

    private Point _displaySize = null;

    /**
     * A fade on a tile that is off screen or not yet loaded does not trigger a redraw.
     */
    EventListener<Void> _alphaChanged = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void event) {
            Tile tile = (Tile) sender;
            if (tile.isVisible() && tile.isLoaded()) {
                performRefreshed();
            }
        }
    };

    /**
     * The pool comes from a shared instance, so releasing it affects tiles of every page.
     */
    public static void reset() {
        TileBitmapPool.getInstance().release();
    }

    public static void release() {
        TileBitmapPool.getInstance().release();
    }

    /**
     * Initialisation begins at once. The pageSize passed in is used only until the parsed page
     * replaces it.
     */
    public DocumentPage(View parent, String pdfPath, int pageIndex, Constants.Rect cropRect, int tileSize, Constants.Size pageSize, @NonNull OnInitializedListener initializedListener) {
        _parentView = parent;
        _pdfPath = pdfPath;
        _pageIndex = pageIndex;
        _tileSize = tileSize;
        _pageSize = pageSize;
        asyncInit(cropRect, initializedListener);
    }

    /**
     * Example: tile 256, current scale 1, content scale 2, tile zoom 2 gives 256-unit tiles. With
     * the view at screen x -600 and a 1080-wide display, origin x is 600, so startH = 2 and endH =
     * (int)(1680/256 + 1) = 7. The +1 widens the range by one tile.
     */
    public void computeVisibleIndex() {
        float scale = _currentScale * _contentScale / _currentTileZoom;
        float currentTileSize = (float) _tileSize * scale;

        Constants.Rect rectInDoc = getVisibleRect();
        _startH = (int) (rectInDoc.origin.x / currentTileSize);
        _startV = (int) (rectInDoc.origin.y / currentTileSize);

        _endH = (int) ((rectInDoc.origin.x + rectInDoc.size.width) / currentTileSize + 1);
        _endV = (int) ((rectInDoc.origin.y + rectInDoc.size.height) / currentTileSize + 1);
    }

    boolean isVisible(Tile tile) {
        return tile.i >= _startH && tile.i <= _endH && tile.j >= _startV && tile.j <= _endV;
    }

    /**
     * Returning null on a failed open leaves _isInitialized false.
     */
    private void asyncInit(final Constants.Rect cropRect, final @NonNull OnInitializedListener initializedListener) {
        _initTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (!isCancelled()) {
                        _holder = ZalteroUtils.createDocumentFromPath(_pdfPath);
                        if (_holder == null
                                || _holder._document == null) {
                            return null;
                        }

                        _page = ZalteroUtils.getParsedPage(_holder, _pageIndex, false);

                        // The parsed size replaces the constructor value before computeRect, so
                        // fractional crops scale by the real page.
                        SizeF size = _page.getSize();
                        _pageSize = new Constants.Size(size.getWidth(), size.getHeight());

                        // The flag is set once the crop rect is computed, which getGrid needs.
                        // Renders on other threads can start as soon as it is true.
                        _cropRect = computeRect(cropRect);
                        _isInitialized = true;

                        // Captures the view position and, through it, the first visible tile range
                        // now that the scales are known.
                        computeLocationOnScreen();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs even when the document failed to open, so the listener should check
                // isInitialized.
                if (!isCancelled()) {
                    initializedListener.onInitialized(DocumentPage.this);
                }
            }
        };

        _initTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void close() {
        try {
            if (_initTask != null) {
                _initTask.cancel(true);
            }

            // Recycle current grids
            for (Map.Entry<Float, TilesGrid> entry : _grids.entrySet()) {
                entry.getValue().reset();
            }

            _grids.clear();

            // This runs on the same serial executor as the init task, so it starts only after any
            // queued init has finished.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Wait up to 320 ms for all permits before closing the page and the document
                        _closeSemaphore.tryAcquire(CLOSE_SEMAPHORE_PERMITS, 320, TimeUnit.MILLISECONDS);
                        if (_holder == null
                                || _holder._document == null) {
                            return null;
                        }

                        if (_page != null) {
                            _holder.closePage(_page);
                        }

                        _holder.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values with left <= 1 and right <= 1.1 are read as fractions of the page. For example, left
     * 0.1 and right 0.9 on a 600-wide page become 60 and 540. Larger values are kept as page
     * units, and a null or empty crop yields null.
     */
    private RectF computeRect(Constants.Rect cropRect) {
        RectF theCrop = null;
        if (cropRect != null && !cropRect.isEmpty()) {
            theCrop = Constants.convertToAndroidRect(cropRect);
        }

        if (theCrop != null) {
            if (theCrop.left <= 1.0f && theCrop.right <= 1.1f) {
                if (_pageSize != null) {
                    theCrop.left = (float) (theCrop.left * _pageSize.width);
                    theCrop.top = (float) (theCrop.top * _pageSize.height);
                    theCrop.right = (float) (theCrop.right * _pageSize.width);
                    theCrop.bottom = (float) (theCrop.bottom * _pageSize.height);
                }
            }
        }
        return theCrop;
    }

    /**
     * Grid size is the crop size times zoom, so a 500x700 crop at zoom 2 gives 1000x1400. Tile
     * listeners are attached only once, when the grid is created.
     */
    public TilesGrid getGrid(float zoom) {
        TilesGrid grid = _grids.get(zoom);
        if (grid == null) {
            grid = new TilesGrid(DocumentPage.this, zoom, _cropRect.width() * zoom, _cropRect.height() * zoom, _tileSize);
            _grids.put(zoom, grid);
            _sortedGrids.add(grid);
            for (Tile tile : grid) {
                tile.onLoadStateChanged(_tileLoaded);
                tile.onAlphaChanged(_alphaChanged);
            }
        }
        return grid;
    }

    public Constants.Size getPageSize() {
        return _pageSize;
    }

    /**
     * An empty string clears the highlights and redraws. Otherwise the page is searched on a
     * background task, and a null result keeps the previous highlights but still triggers a
     * redraw.
     */
    public void highlightText(final String txt) {
        if (TextUtils.isEmpty(txt)) {
            if (_highlights != null) {
                _highlights.clear();
            }
            performRefreshed();
        } else {
            new Task<Object, List<RectF>>(null) {

                @Override
                public List<RectF> doInBackground() {
                    List<RectF> result = null;
                    try {
                        result = ZalteroUtils.getSearchRects(_pdfPath, _pageIndex, txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                public void postExecute(List<RectF> result) {
                    if (result != null) {
                        _highlights = result;
                    }
                    performRefreshed();
                }
            }.execute();
        }
    }

    public RectF getCropRect() {
        return _cropRect;
    }

    /**
     * Grids that already exist keep the size taken from the earlier rect, and _contentScale is not
     * recomputed here.
     */
    public void setCropRect(RectF cropRect) {
        _cropRect = cropRect;
    }

    /**
     * Example: a 1080-wide view over a 540-wide crop gives a content scale of 2. A zero size or a
     * missing crop leaves the earlier scale unchanged.
     */
    public void setOriginalSize(float viewWidth, float viewHeight) {
        _originalViewWidth = viewWidth;
        _originalViewHeight = viewHeight;
        if (_originalViewWidth > 0 && _originalViewHeight > 0) {
            if (_cropRect != null && !_cropRect.isEmpty()) {
                _contentScale = _originalViewWidth / (_cropRect.width() * 1.0f);
            }
        }
    }

    public float getContentScale() {
        return _contentScale;
    }

    public void setTileBackgroundColor(int color) {
        _tileBackgroundColor = color;
    }

    /**
     * Only the current grid is drawn, so nothing appears until setCurrentScale or render(zoom) has
     * picked one.
     */
    public void draw(Canvas canvas, boolean fastRender, float factorAlpha) {
        if (_currentGrid != null) {
            _currentGrid.draw(canvas, fastRender, factorAlpha);
        }
    }

    /**
     * Highlight rects are in page units. For example, with s = 2, padding 3 and offset 5, the
     * edges 10..20 become 20..40, then 17..43, then 12..48. The border is stroked on the same
     * grown rect, using the shared paint.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highlightStyle, float contentOffset) {
        if (_highlights != null && highlightStyle != null) {
            Matrix matrix = new Matrix();
            float s = _contentScale * _currentScale;
            matrix.postScale(s, s);
            for (RectF r : _highlights) {
                _highlightRect.set(r);

                matrix.mapRect(_highlightRect);
                _highlightPaint.setColor(highlightStyle.getColor());
                _highlightPaint.setAlpha((int) (highlightStyle.getAlpha() * 255));
                _highlightPaint.setStyle(Paint.Style.FILL);

                _highlightRect.left -= highlightStyle.getPadding();
                _highlightRect.top -= highlightStyle.getPadding();
                _highlightRect.right += highlightStyle.getPadding();
                _highlightRect.bottom += highlightStyle.getPadding();

                _highlightRect.inset(-contentOffset, -contentOffset);

                canvas.drawRect(_highlightRect, _highlightPaint);

                if (highlightStyle.getBorderColor() != null) {
                    _highlightPaint.setColor(highlightStyle.getBorderColor());
                    _highlightPaint.setAlpha((int) (highlightStyle.getAlpha() * 255));
                    _highlightPaint.setStyle(Paint.Style.STROKE);
                    _highlightPaint.setStrokeWidth(highlightStyle.getThickness());

                    canvas.drawRect(_highlightRect, _highlightPaint);
                }
            }
        }
    }

    public void onRefreshed(EventListener<Void> listener) {
        _refreshedEvent.add(listener);
    }

    public void removeRefreshedListener(EventListener<Void> listener) {
        _refreshedEvent.remove(listener);
    }

    /**
     * Notifies the listeners added through onRefreshed. Tile load, tile alpha and highlight
     * changes all end here.
     */
    public void performRefreshed() {
        _refreshedEvent.dispatch(this, null);
    }

    /**
     * Uses the parent view's screen position, then recomputes the visible tile range from it.
     */
    public void computeLocationOnScreen() {
        int[] location = new int[2];
        _parentView.getLocationOnScreen(location);
        _locationOnScreen.x = location[0];
        _locationOnScreen.y = location[1];
        computeVisibleIndex();
    }

    public Point getLocationOnScreen() {
        return _locationOnScreen;
    }

    /**
     * Volatile because it is written by the init background thread and read by render callers on
     * other threads.
     */
    private volatile boolean _isInitialized = false;

    /**
     * Same formula as in computeVisibleIndex, but with the scale and zoom passed in.
     */
    public float getScaledTile(float currentScale, float zoom) {
        float scale = currentScale * getContentScale() / zoom;
        return (float) _tileSize * scale;
    }

    /**
     * Gives the screen area in view coordinates: the origin is the negated screen position of the
     * view, and the size is the whole display, cached on first use.
     */
    public Constants.Rect getVisibleRect() {
        _visibleRect.origin.x = -_locationOnScreen.x;
        _visibleRect.origin.y = -_locationOnScreen.y;

        if (_displaySize == null) {
            _displaySize = DeviceUtils.getDisplaySize(_parentView.getContext());
        }
        _visibleRect.size.width = _displaySize.x;
        _visibleRect.size.height = _displaySize.y;
        return _visibleRect;
    }

    /**
     * Renders only unloaded tiles that meet rect. The inner length is read from row 0, which
     * assumes every row has the same length. On OutOfMemoryError, all grids are reset and the pool
     * is released.
     */
    public void render(float zoom, Constants.Rect rect) {
        try {
            if (_isInitialized) {
                TilesGrid tilesGrid = getGrid(zoom);
                int tilesLen = tilesGrid._tilesGrid.length;
                for (int i = 0; i < tilesLen; i++) {
                    int tilesHLen = tilesGrid._tilesGrid[0].length;

                    for (int j = 0; j < tilesHLen; j++) {
                        Tile tile = tilesGrid._tilesGrid[i][j];
                        if (!tile.isLoaded() && tile.intersect(rect)) {
                            tile.render();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // Recycle current grids
            for (Map.Entry<Float, TilesGrid> entry : _grids.entrySet()) {
                entry.getValue().reset();
            }

            TileBitmapPool.getInstance().release();
        }
    }

    /**
     * The zoom argument matters only while no current grid is set; after that, the existing grid
     * is rendered.
     */
    @SuppressLint("NewApi")
    public void render(float zoom) {
        try {
            if (_isInitialized) {
                if (_currentGrid == null) {
                    _currentGrid = getGrid(zoom);
                }
                if (_currentGrid != null) {
                    _currentGrid.render();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Recycle grids
            for (Map.Entry<Float, TilesGrid> entry : _grids.entrySet()) {
                entry.getValue().reset();
            }

            TileBitmapPool.getInstance().release();
        }
    }

    /**
     * Grids stay in _grids and _sortedGrids; only their tiles are reset.
     */
    public void resetGrids() {
        // Recycle grids
        for (Map.Entry<Float, TilesGrid> entry : _grids.entrySet()) {
            entry.getValue().reset();
        }

        TileBitmapPool.getInstance().release();
    }

    public float getCurrentScale() {
        return _currentScale;
    }

    /**
     * The scale is always stored. The grid is switched only when the tile zoom changes or none is
     * chosen yet. The old grid is reset, and the lookup does not create a grid, so the current
     * grid may be null until render(zoom) creates it.
     */
    public void setCurrentScale(float scale, float currentTileZoom) {
        _currentScale = scale;
        if (_currentTileZoom != currentTileZoom
                || _currentGrid == null) {
            _currentTileZoom = currentTileZoom;

            if (_currentGrid != null) {
                _currentGrid.reset();
            }

            _currentGrid = _grids.get(_currentTileZoom);
        }
    }

    public boolean isInitialized() {
        return _isInitialized;
    }
}
