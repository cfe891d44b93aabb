/*
 * Keeps the drawing in a bitmap of the view's own size, made whenever the size changes, and onDraw
 * paints that bitmap. The description's picture is decoded by the base class and painted over the
 * bitmap when it arrives. A stroke is brushInit, then brushUpdate for each move, then brushStop;
 * brushStampAt paints single dots and fill floods a region. All of these use the description's
 * colour or the one setColor gives. brushInit, brushStampAt and fill do nothing until the bitmap
 * exists.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

import java.util.ArrayDeque;

/**
 * A surface to draw on with the finger, starting from the description's picture if it has one:
 * the brush paints strokes and dots in the current colour, the eraser clears them, the fill tool
 * floods the area of one colour under a tap. Points are in the element's own pixels.
 */
public class LEDraw extends LayoutElement<LEDrawDescription> {

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LEDrawEventWellListener _eventWellListener = new LEDrawEventWellListener(this);
    private Bitmap _drawing;
    private Canvas _canvas;
    private int _color;
    /** Last point of the stroke going on, null between strokes. */
    private Constants.Point _lastPoint;

    public LEDraw(Context context) {
        super(context);
        setWillNotDraw(false);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setLayoutElementDescription(LEDrawDescription description) {
        super.setLayoutElementDescription(description);
        _color = description.getColor();
        if (description.getTool() == LEDrawDescription.Tool.ERASER) {
            // CLEAR makes every stroke and dot set pixels to transparent, whatever the colour;
            // fill does not use the paint and still uses the colour.
            _paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWellListener;
    }

    public LEDrawDescription.Tool getTool() {
        return _description.getTool();
    }

    public void setColor(int color) {
        _color = color;
    }

    @Override
    protected String getImagePath() {
        return _description.getImagePath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bitmap.createBitmap rejects a zero width or height, so a collapsed view keeps its old
        // drawing.
        if (w > 0 && h > 0) {
            Bitmap drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(drawing);
            if (_drawing != null) {
                // The old drawing is stretched onto the new bitmap, so strokes survive a resize.
                _canvas.drawBitmap(_drawing, null, new Rect(0, 0, w, h), null);
            }
            _drawing = drawing;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onImageLoaded(Bitmap image) {
        if (image != null && _canvas != null) {
            _canvas.drawBitmap(image, null, new Rect(0, 0, _drawing.getWidth(), _drawing.getHeight()), null);
            invalidate();
        }
    }

    @Override
    public void unload() {
        super.unload();
        _drawing = null;
        _canvas = null;
    }

    /**
     * Starts a stroke.
     *
     * @return false when there is nothing to draw on yet
     */
    public boolean brushInit(Constants.Point p) {
        if (_canvas == null) {
            return false;
        }
        _lastPoint = new Constants.Point(p.x, p.y);
        return true;
    }

    public void brushUpdate(Constants.Point p) {
        if (_lastPoint != null) {
            setUpPaint(Paint.Style.STROKE);
            _canvas.drawLine((float) _lastPoint.x, (float) _lastPoint.y, (float) p.x, (float) p.y, _paint);
            _lastPoint = new Constants.Point(p.x, p.y);
            invalidate();
        }
    }

    public void brushStop() {
        _lastPoint = null;
    }

    /**
     * Paints (or erases) one dot of the brush's size.
     */
    public void brushStampAt(Constants.Point p) {
        if (_canvas != null) {
            setUpPaint(Paint.Style.FILL);
            // Radius is half the stroke width, so a dot is as wide as a stroke.
            _canvas.drawCircle((float) p.x, (float) p.y, _paint.getStrokeWidth() / 2, _paint);
            invalidate();
        }
    }

    private void setUpPaint(Paint.Style style) {
        _paint.setStyle(style);
        _paint.setColor(_color);
        // Brush size follows the container's zoom: size 5 at scale 2 gives a 10-pixel stroke.
        _paint.setStrokeWidth((float) (_description.getBrushSize() * getParentScale()));
    }

    /**
     * Gives the current colour to the pixels of the tapped pixel's colour that touch it.
     */
    public void fill(Constants.Point p) {
        int x = (int) p.x;
        int y = (int) p.y;
        if (_drawing == null || x < 0 || y < 0 || x >= _drawing.getWidth() || y >= _drawing.getHeight()) {
            return;
        }
        int w = _drawing.getWidth();
        int h = _drawing.getHeight();
        int[] pixels = new int[w * h];
        _drawing.getPixels(pixels, 0, w, 0, 0, w, h);
        // Colours are compared as whole ARGB values, so a pixel that differs slightly, as on an
        // anti-aliased edge, stops the flood.
        int target = pixels[y * w + x];
        // Needed for the loop to end: filling with the target colour would never mark a pixel as
        // done, and neighbours would be pushed forever.
        if (target == _color) {
            return;
        }
        // An explicit stack of pixel indices instead of recursion, whose depth a large region
        // would exceed.
        ArrayDeque<Integer> todo = new ArrayDeque<>();
        todo.push(y * w + x);
        while (!todo.isEmpty()) {
            int i = todo.pop();
            // A pixel can be pushed by several neighbours; later visits find it painted and skip
            // it.
            if (pixels[i] != target) {
                continue;
            }
            pixels[i] = _color;
            // An index is y * w + x: with w 100, index 250 is column 50 of row 2.
            int px = i % w;
            if (px > 0) {
                todo.push(i - 1);
            }
            if (px < w - 1) {
                todo.push(i + 1);
            }
            // Up only from below the top row, down only from above the bottom row, which for h 50
            // starts at index w * 49.
            if (i >= w) {
                todo.push(i - w);
            }
            if (i < w * (h - 1)) {
                todo.push(i + w);
            }
        }
        _drawing.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_drawing != null) {
            canvas.drawBitmap(_drawing, 0, 0, null);
        }
    }
}
