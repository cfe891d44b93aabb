package com.ralvavan.stitch.presentation.view.fresco;

import android.graphics.PointF;

/**
 * Where an image taller than its view is seen, for a parallax effect while the list scrolls.
 */
public class FrescoParallax {

    /**
     * @return the focus point of the image: its top shows when the view enters at the bottom of the
     * list, its bottom when the view leaves at the top (vertically centred when the image is not
     * taller than the view)
     */
    public static PointF calculateNewFocusPoint(int viewHeight, int parentHeight, float viewTop, float imageHeight) {
        // With no room to move, or a sum of 0, the image stays centred; the second test also keeps
        // the division below from dividing by zero.
        if (imageHeight <= viewHeight || parentHeight + viewHeight <= 0) {
            return new PointF(0.5f, 0.5f);
        }
        // 0 when the view's top is at the parent's bottom, 1 when its bottom is at the parent's top
        float progress = (parentHeight - viewTop) / (parentHeight + viewHeight);
        // E.g. parent 1000, view 200, viewTop 400 gives (1000 - 400) / 1200 = 0.5; x always stays
        // centred.
        return new PointF(0.5f, Math.max(0f, Math.min(1f, progress)));
    }
}
