package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Scroll bar thumb drawn along the right edge (vertical) or the bottom edge (horizontal) of the
 * area set by setMaxRight/setMaxBottom. It shows when its value changes and fades out after a
 * while unless it is always visible; the fade is driven by draw() itself.
 */
public class ScrollBarDrawable extends Drawable {

    private static final long SHOWN_MS = 1000;
    private static final long FADE_MS = 300;

    private final boolean _vertical;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int _thickness;
    private final RectF _thumb = new RectF();

    /**
     * -1 means no size has been set yet; 0 counts as ready but draws nothing.
     */
    private int _size = -1;
    private float _value;
    private int _maxRight;
    private int _maxBottom;
    private boolean _alwaysVisible;
    private boolean _hidden;
    /** When the bar was last shown; -1 while faded out. */
    private long _shownAt = -1;

    public ScrollBarDrawable(Context context, boolean vertical) {
        _vertical = vertical;
        _thickness = Pixels.convertDipsToPixels(4);
        _paint.setColor(Color.GRAY);
    }

    public void shownAtStart(boolean shown) {
        // Uptime clock, not wall time, so changing the clock doesn't upset the fade.
        _shownAt = shown ? SystemClock.uptimeMillis() : -1;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        _alwaysVisible = alwaysVisible;
        invalidateSelf();
    }

    public void setMaxRight(int maxRight) {
        _maxRight = maxRight;
    }

    public void setMaxBottom(int maxBottom) {
        _maxBottom = maxBottom;
    }

    public boolean isSizeReady() {
        return _size >= 0;
    }

    /**
     * @param size length of the thumb in pixels
     */
    public void setSize(int size) {
        _size = size;
    }

    public int getSize() {
        return _size;
    }

    /**
     * @param value position of the thumb, from 0 (start) to 1 (end)
     * @param show  true to show the bar, which then fades out
     */
    public void setCurrentValue(float value, boolean show) {
        // Clamped to 0..1 so the thumb never leaves its area.
        _value = Math.max(0, Math.min(1, value));
        // Any new value undoes hide(), even when show is false.
        _hidden = false;
        if (show) {
            _shownAt = SystemClock.uptimeMillis();
        }
        invalidateSelf();
    }

    /**
     * Takes the bar away until the next value is set, even when it is always visible.
     */
    public void hide() {
        _hidden = true;
        invalidateSelf();
    }

    private int currentAlpha() {
        if (_hidden || _size <= 0) {
            return 0;
        }
        if (_alwaysVisible) {
            return 255;
        }
        // A bar never shown counts as shown long ago, so it stays faded out.
        long elapsed = _shownAt < 0 ? Long.MAX_VALUE : SystemClock.uptimeMillis() - _shownAt;
        if (elapsed <= SHOWN_MS) {
            return 255;
        }
        // Full for 1000 ms, then a linear fade over 300 ms: at 1150 ms the alpha is 255 * 150 /
        // 300 = 127.
        return elapsed >= SHOWN_MS + FADE_MS ? 0 : (int) (255 * (SHOWN_MS + FADE_MS - elapsed) / FADE_MS);
    }

    @Override
    public void draw(Canvas canvas) {
        int alpha = currentAlpha();
        // Alpha 0 returns before asking for another frame, which ends the redraw loop of the fade.
        if (alpha == 0) {
            return;
        }
        if (_vertical) {
            // The thumb moves over the free length: in an area 1000 tall with a 200 thumb, value
            // 0.5 puts its top at 400.
            float top = _value * (_maxBottom - _size);
            _thumb.set(_maxRight - _thickness, top, _maxRight, top + _size);
        } else {
            float left = _value * (_maxRight - _size);
            _thumb.set(left, _maxBottom - _thickness, left + _size, _maxBottom);
        }
        _paint.setAlpha(alpha);
        canvas.drawRoundRect(_thumb, _thickness / 2f, _thickness / 2f, _paint);
        if (alpha < 255 || !_alwaysVisible) {
            // Keeps drawing frames until the fade is over.
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent because the thumb fades and has round corners.
        return PixelFormat.TRANSLUCENT;
    }
}
