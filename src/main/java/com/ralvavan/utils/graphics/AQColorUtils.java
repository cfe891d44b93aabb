package com.ralvavan.utils.graphics;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

/**
 * Colour helpers built on the support library's ColorUtils.
 */
public class AQColorUtils {

    /**
     * Multiplies the lightness of a colour, keeping its hue, saturation and alpha.
     *
     * @param factor 0.6 gives a colour 40% darker (or dimmer, for white)
     */
    public static int scaleLuminosity(int color, float factor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Lightness is clamped to 0..1: factor 1.5 on lightness 0.8 gives 1, which is white.
        hsl[2] = Math.max(0f, Math.min(1f, hsl[2] * factor));
        // HSLToColor gives an opaque colour, so the original alpha is put back.
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }
}
