package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * Tints a copy of the drawable, so other users of the same resource keep their colour.
     *
     * @return the tinted drawable, or null for a null drawable (a toolbar without icon)
     */
    public static Drawable changeTint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not spread to others from
        // the same resource.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
