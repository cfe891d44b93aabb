/*
 * Wraps another drawable: it draws that drawable, then fills the bounds with an overlay colour
 * whenever that colour is not fully transparent. Bounds, alpha, colour filter and intrinsic size
 * are passed through to the wrapped drawable, while the opacity also accounts for the overlay.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable drawn with a colour laid over it, to tint placeholders with the theme.
 */
public class ColoredThemeDrawable extends Drawable {

    private final Drawable _drawable;

    private int _overlayColor = Color.TRANSPARENT;

    public ColoredThemeDrawable(Drawable drawable) {
        _drawable = drawable;
    }

    public void setOverlayColor(int overlayColor) {
        // Redraws only on a real change, so setting the same colour again costs nothing.
        if (_overlayColor != overlayColor) {
            _overlayColor = overlayColor;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        _drawable.draw(canvas);
        // Skipped while the overlay's alpha is 0, as it is with the default TRANSPARENT.
        if (Color.alpha(_overlayColor) != 0) {
            canvas.save();
            // The clip keeps the fill inside this drawable's bounds; save and restore undo the
            // clip afterwards.
            canvas.clipRect(getBounds());
            canvas.drawColor(_overlayColor);
            canvas.restore();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        _drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return _drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return _drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        _drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // An overlay of alpha 255 covers the wrapped drawable completely, so the result is opaque
        // whatever lies beneath. Otherwise the wrapped drawable's opacity is reported.
        return Color.alpha(_overlayColor) == 255 ? PixelFormat.OPAQUE : _drawable.getOpacity();
    }
}
