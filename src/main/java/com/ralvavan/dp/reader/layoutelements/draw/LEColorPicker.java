package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of colours; a tap on it tells its listeners the tapped point and colour.
 */
public class LEColorPicker extends LayoutElement<LEColorPickerDescription> {

    /**
     * Told of a colour picked, at a point of the picker in its own pixels.
     */
    public interface OnColorPickedListener {
        void onColorPicked(LEColorPicker colorPicker, int x, int y, int color);
    }

    private final ImageView _imageView;
    private final LEColorPickerEventWellListener _eventWellListener = new LEColorPickerEventWellListener(this);
    private final List<OnColorPickedListener> _listeners = new ArrayList<>();
    /**
     * The decoded image whose pixels are read; null before it loads and after unload.
     */
    private Bitmap _image;

    public LEColorPicker(Context context) {
        super(context);
        _imageView = new ImageView(context);
        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_imageView);
    }

    public void addOnColorPickedListener(OnColorPickedListener listener) {
        _listeners.add(listener);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWellListener;
    }

    @Override
    protected String getImagePath() {
        return _description.getFilePath();
    }

    @Override
    protected void onImageLoaded(Bitmap image) {
        _image = image;
        _imageView.setImageBitmap(image);
    }

    /**
     * Picks the colour of the image shown at a point of the picker.
     */
    public void performNotifyForCoords(int x, int y) {
        // x and y are in view pixels. Taps outside the view, or before the image has loaded, are
        // dropped.
        if (_image == null || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return;
        }
        // FIT_XY stretches the image, so the point is scaled to the bitmap. With a 200 px view and
        // a 400 px bitmap, x = 50 reads column 100. Because x < getWidth(), the index stays below
        // the bitmap width.
        int color = _image.getPixel(x * _image.getWidth() / getWidth(), y * _image.getHeight() / getHeight());
        for (OnColorPickedListener listener : _listeners) {
            // Listeners get the view point, not the bitmap point.
            listener.onColorPicked(this, x, y, color);
        }
    }
}
