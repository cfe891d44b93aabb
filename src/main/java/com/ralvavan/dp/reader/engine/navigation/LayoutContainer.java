/*
 * Holds one page's content: a preview image plus layout elements made from the page's
 * descriptions, placed inside a rectangle whose origin and size follow scrolling and zoom. The
 * owner sets the model with updateModel and sizes it with initBounds. It then moves the page
 * through preload (preview), load (elements made, their listeners added to the event well,
 * elements loaded) and start. Unload reverses this and returns the state to Unloaded. Zoom and
 * scroll change the rectangle, clamp its origin to the parent bounds while limits apply, and
 * request a layout; onLayout then places the preview and every element from the rectangle.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.load.ImageRequest;
import com.ralvavan.dp.reader.layoutelements.image.load.ImageWorker;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.services.rendering.PageResizer;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a page: its preview image and its layout elements, laid out at the bounds that
 * LayoutElementUtils gives for the page's size on screen. The content can be larger than the
 * view (a tall page, a zoom, a sub-layout); it then scrolls within the view's bounds.
 */
public class LayoutContainer extends FrameLayout {

    /**
     * Told when the container has made its layout elements.
     */
    public interface OnLoadingListener {
        /**
         * Called only from load(true), after every element has been made and loaded.
         */
        void onLayoutContainerLoaded(LayoutContainer container);
    }

    /**
     * Asked before the container scrolls its content.
     */
    public interface OnLayoutContainerScrollPermit {
        /**
         * Returning false stops scrollBy before anything moves.
         */
        boolean isScrollPermitted(LayoutContainer container, double dx, double dy);
    }

    /**
     * Scale 1 is the fitted size from initBounds. While the scale limit applies, the content can
     * be zoomed up to three times that size but never below it.
     */
    private static final double MIN_SCALE = 1;
    private static final double MAX_SCALE = 3;

    /**
     * Receives the elements' listeners on load and loses them on unload.
     */
    protected final ITouchEventWell _eventWell;
    protected Page _page;

    /** Origin: where the content sits in the view (negative once scrolled); size: the content's size at the current scale. */
    private final Constants.Rect _bounds = new Constants.Rect();
    /**
     * The view-sized rectangle the content is clamped against; only its size is read in this
     * class.
     */
    private Constants.Rect _parentBounds = new Constants.Rect();
    /** Pixels of the content per page unit, at scale 1. */
    private double _zoom = 1;
    /**
     * Zoom relative to the fitted size; onLayout multiplies it by _zoom to get pixels per page
     * unit.
     */
    private double _scale = 1;
    /**
     * While false, scrolling and zooming may carry the content past the view's edges.
     */
    private boolean _limitEnabled = true;
    private boolean _limitScale = true;
    private ComponentStateType _state = ComponentStateType.Unloaded;

    private final List<LayoutElement<?>> _layoutElements = new ArrayList<>();
    private final List<OnLoadingListener> _loadingListeners = new ArrayList<>();
    private OnLayoutContainerScrollPermit _scrollPermit;

    private final ImageView _preview;
    private Bitmap _previewBitmap;
    /**
     * Non-null while a preview decode is pending. It stops a second request and lets unload cancel
     * the pending one.
     */
    private ImageWorker.BitmapLoader _previewLoader;

    public LayoutContainer(Context context, ITouchEventWell eventWell) {
        super(context);
        _eventWell = eventWell;
        _preview = new ImageView(context);
        _preview.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_preview);
    }

    public void updateModel(Page page) {
        // The previous page's elements and preview are removed first, so the container can be
        // reused for another page.
        unload();
        _page = page;
    }

    public void addOnLoadingListener(OnLoadingListener listener) {
        _loadingListeners.add(listener);
    }

    // ***********************************************************************************************************************
    // BOUNDS
    // ***********************************************************************************************************************

    /**
     * Fits the content to the view's bounds at scale 1, centred where it is smaller than the view.
     */
    public void initBounds(Constants.Rect parentBounds) {
        _parentBounds = new Constants.Rect(parentBounds);
        Constants.Size content = computeContentSize(parentBounds);
        // For example, a page 600 units wide fitted to 1200 pixels gives a zoom of 2 pixels per
        // unit.
        _zoom = content.width / _page.getSize().width;
        _scale = 1;
        _bounds.size.width = content.width;
        _bounds.size.height = content.height;
        // The origin starts at the top-left; clampOrigin then centres the content on any axis
        // where it is smaller than the view.
        _bounds.origin.x = 0;
        _bounds.origin.y = 0;
        clampOrigin();
        onBoundsChanged();
    }

    /**
     * @return the content's size at scale 1: the spread's pages side by side, each fitted to the
     *         screen as PageResizer computes
     */
    protected Constants.Size computeContentSize(Constants.Rect parentBounds) {
        // Requires the page given to updateModel to be a Spread; the cast throws otherwise.
        Spread spread = (Spread) _page;
        double width = 0;
        double height = 0;
        // At least one index is measured, so a spread listing no pages is still measured once, at
        // index 0.
        for (int i = 0; i < Math.max(1, spread.getPages().size()); i++) {
            Point size = new PageResizer(getContext(), spread, i).getSizeToFitPageToScreen();
            // Pages sit side by side: the widths add up and the height is the tallest page's. For
            // example, pages of 500×700 and 500×720 give 1000×720.
            width += size.x;
            height = Math.max(height, size.y);
        }
        return new Constants.Size(width, height);
    }

    public Constants.Rect getBounds() {
        return _bounds;
    }

    public void setParentBounds(Constants.Rect parentBounds) {
        _parentBounds = new Constants.Rect(parentBounds);
    }

    public Constants.Rect getParentBounds() {
        return _parentBounds;
    }

    public int getContentWidth() {
        return (int) _bounds.size.width;
    }

    public int getContentHeight() {
        return (int) _bounds.size.height;
    }

    public double getScale() {
        return _scale;
    }

    /**
     * Zooms the content about a point of the view; within the scale limits while they apply.
     */
    public void setScale(double scale, double focusX, double focusY) {
        // For example, a pinch asking for 4.5 is held at 3, and one asking for 0.8 is held at 1.
        if (_limitScale) {
            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        }
        // Both the size and the origin's distance from the focus are multiplied by this ratio of
        // new scale to old.
        double ratio = scale / _scale;
        _scale = scale;
        // Keeps the content point under the focus fixed. For example, with origin x 0, focus 300
        // and scale going from 1 to 2, the origin becomes 300 − 300×2 = −300, and the point that
        // was at 300 stays at 300.
        _bounds.origin.x = focusX - (focusX - _bounds.origin.x) * ratio;
        _bounds.origin.y = focusY - (focusY - _bounds.origin.y) * ratio;
        _bounds.size.width *= ratio;
        _bounds.size.height *= ratio;
        clampOrigin();
        onBoundsChanged();
    }

    /**
     * Moves the content by (dx, dy), within the view's bounds while the limits apply.
     *
     * @return true when the content moved
     */
    public boolean scrollBy(double dx, double dy) {
        // A refusing permit stops the move before any state changes, and the method reports no
        // movement.
        if (_scrollPermit != null && !_scrollPermit.isScrollPermitted(this, dx, dy)) {
            return false;
        }
        double x = _bounds.origin.x;
        double y = _bounds.origin.y;
        _bounds.origin.x += dx;
        _bounds.origin.y += dy;
        clampOrigin();
        // Compared after clamping, so a scroll pushed against an edge returns false.
        boolean moved = x != _bounds.origin.x || y != _bounds.origin.y;
        if (moved) {
            onBoundsChanged();
        }
        return moved;
    }

    /**
     * @param apply true to bring the scale back within its limits (and keep it there)
     */
    public void applyLimitScale(boolean apply) {
        _limitScale = apply;
        // Turning the limit back on with the scale out of range clamps the scale, zooming about
        // the view's top-left corner (focus 0, 0).
        if (apply && (_scale < MIN_SCALE || _scale > MAX_SCALE)) {
            setScale(_scale, 0, 0);
        }
    }

    public void disableLimit() {
        // No clamping takes place until enableLimit, which brings the origin back inside at once.
        _limitEnabled = false;
    }

    public void enableLimit() {
        _limitEnabled = true;
        clampOrigin();
        onBoundsChanged();
    }

    private void clampOrigin() {
        if (_limitEnabled) {
            // The lowest allowed origin on each axis is the view's size minus the content's; clamp
            // applies it.
            _bounds.origin.x = clamp(_bounds.origin.x, _parentBounds.size.width - _bounds.size.width);
            _bounds.origin.y = clamp(_bounds.origin.y, _parentBounds.size.height - _bounds.size.height);
        }
    }

    /**
     * @param min the origin that shows the content's end; positive when the content is smaller
     *            than the view, which then centres it
     */
    private static double clamp(double origin, double min) {
        // For example, with a view 1000 wide and content 1500 wide, min is −500: an origin of −700
        // becomes −500 and 100 becomes 0. With content 800 wide, min is 200, so the origin is
        // always 100, which centres the content.
        return min >= 0 ? min / 2 : Math.max(min, Math.min(0, origin));
    }

    protected void onBoundsChanged() {
        // Only a layout is requested; onLayout reads the new bounds.
        requestLayout();
    }

    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return _scrollPermit;
    }

    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit scrollPermit) {
        _scrollPermit = scrollPermit;
    }

    // ***********************************************************************************************************************
    // LOADING
    // ***********************************************************************************************************************

    /**
     * Shows or hides the page's preview image, decoded at the content's size.
     */
    public void initPreview(boolean show) {
        _preview.setVisibility(show ? View.VISIBLE : View.GONE);
        // A decode starts only when none is pending, no bitmap is held and the bounds are not
        // empty. The decode size is the content's size at that moment.
        if (show && _previewBitmap == null && _previewLoader == null && _page.getPreviewFilePath() != null && !_bounds.isEmpty()) {
            _previewLoader = ImageWorker.loadImage(new ImageRequest(_page.getPreviewFilePath(), new Point(getContentWidth(), getContentHeight())),
                    new ImageWorker.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
                            // Clearing the loader marks the decode as finished. The bitmap is kept
                            // so unload can hand it back to the cache.
                            _previewLoader = null;
                            _previewBitmap = bitmap;
                            _preview.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Shows the preview of a page that is about to come into view.
     */
    public void preload(SnapDirectionType snapDirection) {
        // Only an unloaded page is preloaded; the snap direction does not change what happens.
        if (_state == ComponentStateType.Unloaded) {
            initPreview(true);
            _state = ComponentStateType.Preloaded;
        }
    }

    /**
     * Makes the page's layout elements and hands their listeners to the event well.
     *
     * @param notify true to tell the loading listeners
     */
    public void load(boolean notify) {
        // A loaded or started page is left as it is, so elements are never added twice.
        if (_state == ComponentStateType.Loaded || _state == ComponentStateType.Started) {
            return;
        }
        List<LEColorPicker> pickers = new ArrayList<>();
        List<LEDraw> draws = new ArrayList<>();
        // PDF backgrounds first, under the elements
        List<LayoutElementDescription> descriptions = new ArrayList<>();
        // From the background elements, only PDF ones are taken. Being added as views before the
        // layout elements, they are drawn beneath them.
        for (LayoutElementDescription background : _page.getBackgroundElements()) {
            if (background instanceof LEPDFDescription) {
                descriptions.add(background);
            }
        }
        descriptions.addAll(_page.getLayoutElements());
        for (LayoutElementDescription description : descriptions) {
            LayoutElement<?> element = createLayoutElement(description);
            _layoutElements.add(element);
            addView(element);
            // Listeners are added in element order. ReaderView asks the last-added first, so the
            // top-most element sees a gesture before those under it.
            if (element.getEventWellListener() != null) {
                _eventWell.addEventWellListener(element.getEventWellListener());
            }
            if (element instanceof LEColorPicker) {
                pickers.add((LEColorPicker) element);
            } else if (element instanceof LEDraw) {
                draws.add((LEDraw) element);
            }
        }
        // A colour picked on the page becomes the colour of the page's drawings.
        for (LEColorPicker picker : pickers) {
            for (final LEDraw draw : draws) {
                picker.addOnColorPickedListener(new LEColorPicker.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(LEColorPicker colorPicker, int x, int y, int color) {
                        draw.setColor(color);
                    }
                });
            }
        }
        // Elements are loaded only once all of them exist and the pickers are linked.
        for (LayoutElement<?> element : _layoutElements) {
            element.load();
        }
        _state = ComponentStateType.Loaded;
        // With notify false, the state still becomes Loaded, but the listeners are not told.
        if (notify) {
            for (OnLoadingListener listener : _loadingListeners) {
                listener.onLayoutContainerLoaded(this);
            }
        }
    }

    /**
     * The element class is chosen from the description's type. A description matching none of the
     * listed types is taken as a marker, and the cast throws if it is not one.
     */
    private LayoutElement<?> createLayoutElement(LayoutElementDescription description) {
        Context context = getContext();
        if (description instanceof LEColorPickerDescription) {
            LEColorPicker picker = new LEColorPicker(context);
            picker.setLayoutElementDescription((LEColorPickerDescription) description);
            return picker;
        } else if (description instanceof LEImageDescription) {
            LEImage image = new LEImage(context);
            image.setLayoutElementDescription((LEImageDescription) description);
            return image;
        } else if (description instanceof LEDrawDescription) {
            LEDraw draw = new LEDraw(context);
            draw.setLayoutElementDescription((LEDrawDescription) description);
            return draw;
        } else if (description instanceof LEMapDescription) {
            LEMap map = new LEMap(context);
            map.setLayoutElementDescription((LEMapDescription) description);
            return map;
        } else if (description instanceof LEPDFDescription) {
            PDFTileView pdf = new PDFTileView(context);
            pdf.setLayoutElementDescription((LEPDFDescription) description);
            return pdf;
        } else if (description instanceof LESubLayoutDescription) {
            // Sub-layouts are given the same event well as this container.
            LESubLayout subLayout = new LESubLayout(context, _eventWell);
            subLayout.setLayoutElementDescription((LESubLayoutDescription) description);
            return subLayout;
        }
        LEMarker marker = new LEMarker(context);
        marker.setLayoutElementDescription((LEMarkerDescription) description);
        return marker;
    }

    public void start() {
        // Sets Started whatever the previous state; on a page that was never loaded, the list is
        // empty and no element starts.
        _state = ComponentStateType.Started;
        for (LayoutElement<?> element : _layoutElements) {
            element.start();
        }
    }

    /**
     * Takes the layout elements and the preview away; the page can be loaded again.
     */
    public void unload() {
        // Each listener leaves the event well before its element is unloaded and removed, so no
        // gesture reaches an element that is gone.
        for (LayoutElement<?> element : _layoutElements) {
            LayoutElementEventWellListener<?> listener = element.getEventWellListener();
            if (listener != null) {
                _eventWell.removeEventWellListener(listener);
            }
            element.unload();
            removeView(element);
        }
        _layoutElements.clear();
        if (_previewLoader != null) {
            // A pending decode is cancelled and forgotten, so a later initPreview can request a
            // new one.
            _previewLoader.cancel();
            _previewLoader = null;
        }
        if (_previewBitmap != null) {
            _preview.setImageBitmap(null);
            // The bitmap is detached from the view before it is handed to the image worker's
            // cache.
            ImageWorker.getCache().offer(_previewBitmap);
            _previewBitmap = null;
        }
        // Back to Unloaded, so preload and load run again for the next page.
        _state = ComponentStateType.Unloaded;
    }

    public ComponentStateType getComponentStateType() {
        return _state;
    }

    public List<LayoutElement<?>> getLayoutElements() {
        return _layoutElements;
    }

    // ***********************************************************************************************************************
    // LAYOUT
    // ***********************************************************************************************************************

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers; the content's own size is applied in onLayout
        // instead.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * Sizes the elements here rather than when measured: the bounds may change during the layout
     * of the page (initBounds from its onSizeChanged).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The origin is truncated to whole pixels; for example, −300.7 becomes −300.
        int x = (int) _bounds.origin.x;
        int y = (int) _bounds.origin.y;
        // The preview covers the whole content rectangle and scrolls with it.
        Point root = new Point(getContentWidth(), getContentHeight());
        _preview.measure(exactly(root.x), exactly(root.y));
        _preview.layout(x, y, x + root.x, y + root.y);
        for (LayoutElement<?> element : _layoutElements) {
            // Bounds are recomputed from the description on every layout, using the current pixels
            // per page unit, _zoom × _scale; for example, 2 × 1.5 = 3.
            element.setBounds(LayoutElementUtils.getOriginalBounds(element.getLayoutElementDescription(), root, _zoom * _scale));
            element.measure(exactly((int) element.getBounds().size.width), exactly((int) element.getBounds().size.height));
            // Element positions are offsets from the content's origin, so scrolling moves every
            // element together with the preview.
            int l = x + (int) element.getBounds().origin.x;
            int t = y + (int) element.getBounds().origin.y;
            // Measured EXACTLY, each element's measured size equals its computed bounds, truncated
            // to whole pixels.
            element.layout(l, t, l + element.getMeasuredWidth(), t + element.getMeasuredHeight());
        }
    }
}
