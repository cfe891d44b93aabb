package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.image.load.ImageRequest;
import com.ralvavan.dp.reader.layoutelements.image.load.ImageWorker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A layout element as a page shows it: made from its description, placed by its container at
 * its bounds. An element that shows an image file gets it decoded at its own size once it is
 * loaded and laid out, and gives the bitmap back to the pool when it is unloaded.
 */
public abstract class LayoutElement<D extends LayoutElementDescription> extends FrameLayout {

    protected D _description;

    /**
     * One instance for the element's life: setBounds sets it from the argument, and getBounds
     * returns this same object.
     */
    private final Constants.Rect _bounds = new Constants.Rect();
    private boolean _loaded;
    private Bitmap _image;
    private ImageWorker.BitmapLoader _imageLoader;

    public LayoutElement(Context context) {
        super(context);
    }

    public void setLayoutElementDescription(D description) {
        _description = description;
    }

    public D getLayoutElementDescription() {
        return _description;
    }

    /**
     * @return the element's bounds in its container's content, in pixels
     */
    public Constants.Rect getBounds() {
        return _bounds;
    }

    public void setBounds(Constants.Rect bounds) {
        _bounds.set(bounds);
    }

    /**
     * @return the zoom of the container that holds the element
     */
    public double getParentScale() {
        // Outside a LayoutContainer, or before being added to one, the scale is 1.
        return getParent() instanceof LayoutContainer ? ((LayoutContainer) getParent()).getScale() : 1;
    }

    /**
     * @return the listener that the event well gives this element's gestures to, or null
     */
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    public void load() {
        _loaded = true;
        // The view may have no size yet. Then nothing is requested here, and onSizeChanged asks
        // again.
        requestImage();
    }

    public void start() {
    }

    public void unload() {
        _loaded = false;
        // Cancelling keeps a decode still under way from reaching this element after unload;
        // ImageWorker gives that bitmap to the pool instead.
        if (_imageLoader != null) {
            _imageLoader.cancel();
            _imageLoader = null;
        }
        if (_image != null) {
            // Subclasses drop the bitmap before it goes back to the pool, where it may be drawn
            // into again.
            onImageLoaded(null);
            ImageWorker.getCache().offer(_image);
            _image = null;
        }
    }

    /**
     * @return the image file that the element shows, or null
     */
    protected String getImagePath() {
        return null;
    }

    /**
     * @param image the decoded image, or null when it is taken away
     */
    protected void onImageLoaded(Bitmap image) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestImage();
    }

    private void requestImage() {
        String path = getImagePath();
        // At most one request at a time, only while loaded and only once the view has a size. The
        // image is decoded at the size it has then, and a later resize does not decode it again
        // while _image is set.
        if (_loaded && path != null && _image == null && _imageLoader == null && getWidth() > 0 && getHeight() > 0) {
            _imageLoader = ImageWorker.loadImage(new ImageRequest(path, new Point(getWidth(), getHeight())), new ImageWorker.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
                    // Runs on the handler's thread and only if not cancelled. A null bitmap means
                    // decoding failed: _image stays null, so the next size change tries again.
                    _imageLoader = null;
                    _image = bitmap;
                    LayoutElement.this.onImageLoaded(bitmap);
                }
            });
        }
    }
}
