// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.utils;

/**
 * A size in PDF units.
 */
public class SizeF {

    private final float _width;
    private final float _height;

    public SizeF(float width, float height) {
        _width = width;
        _height = height;
    }

    public float getWidth() {
        return _width;
    }

    public float getHeight() {
        return _height;
    }
}
