/*
 * Converts a layout element's page-relative frame into absolute bounds by multiplying its
 * fractions by the original page size and a zoom factor. The second overload also shrinks the
 * result uniformly so it fits a given content size. When the frame or page size is absent, that
 * overload falls back to the element's non-page-relative bounds. Both overloads return a freshly
 * constructed Rect, left unset when no source applies.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Utilities for LayoutElement
 */
public class LayoutElementUtils
{

    /**
     * Get the original bounds
     * 
     * @param layoutElementDescription {@link LayoutElementDescription}
     * @param zoomFactor {@link Double}
     * @return the original bounds
     */
    public static Rect getOriginalBounds(LayoutElementDescription layoutElementDescription, double zoomFactor)
    {
        // A new Rect is returned even when the description lacks a frame or page size, so callers
        // never receive null.
        Rect lePageBounds = new Rect();

        Rect relativeBounds = layoutElementDescription.getRelativeFrame();
        Size originalPageSize = layoutElementDescription.getOriginalPageSize();
        if (relativeBounds != null && originalPageSize != null)
        {
            // Example: a relative x of 0.25 on a 1000-wide page at zoom 2 gives an origin x of
            // 500. Horizontal values use the page width and vertical values use the page height.
            lePageBounds.origin.x = relativeBounds.origin.x * originalPageSize.width * zoomFactor;
            lePageBounds.origin.y = relativeBounds.origin.y * originalPageSize.height * zoomFactor;
            lePageBounds.size.width = relativeBounds.size.width * originalPageSize.width * zoomFactor;
            lePageBounds.size.height = relativeBounds.size.height * originalPageSize.height * zoomFactor;
        }

        return lePageBounds;
    }

    /**
     * Applies the same scaling as the two-argument overload, then fits the result inside
     * layoutRootContentSize, with x as the width limit and y as the height limit. Origin and size
     * are scaled by one shared factor, so the aspect ratio is preserved.
     */
    public static Rect getOriginalBounds(LayoutElementDescription layoutElementDescription, Point layoutRootContentSize, double zoomFactor)
    {
        Rect lePageBounds = new Rect();

        Rect relativeBounds = layoutElementDescription.getRelativeFrame();
        Size originalPageSize = layoutElementDescription.getOriginalPageSize();
        if (relativeBounds != null && originalPageSize != null)
        {
            lePageBounds.origin.x = relativeBounds.origin.x * originalPageSize.width * zoomFactor;
            lePageBounds.origin.y = relativeBounds.origin.y * originalPageSize.height * zoomFactor;
            lePageBounds.size.width = relativeBounds.size.width * originalPageSize.width * zoomFactor;
            lePageBounds.size.height = relativeBounds.size.height * originalPageSize.height * zoomFactor;

            // Avoid elements bigger than the page size
            if (lePageBounds.size.width / layoutRootContentSize.x > 1)
            {
                // The factor is below 1, so origin and size shrink together. For example, a width
                // of 1500 against a content width of 1000 gives a factor of about 0.667, so a
                // 900-high element becomes 600 high.
                double factor = layoutRootContentSize.x / lePageBounds.size.width;
                lePageBounds.origin.x = lePageBounds.origin.x * factor;
                lePageBounds.origin.y = lePageBounds.origin.y * factor;
                lePageBounds.size.width = lePageBounds.size.width * factor;
                lePageBounds.size.height = lePageBounds.size.height * factor;
            }
            // This is tested after the width fit, against the already shrunk rect. Each step only
            // shrinks, so the final rect fits both axes.
            if (lePageBounds.size.height / layoutRootContentSize.y > 1)
            {
                double factor = layoutRootContentSize.y / lePageBounds.size.height;
                lePageBounds.origin.x = lePageBounds.origin.x * factor;
                lePageBounds.origin.y = lePageBounds.origin.y * factor;
                lePageBounds.size.width = lePageBounds.size.width * factor;
                lePageBounds.size.height = lePageBounds.size.height * factor;
            }
        }
        else if (!layoutElementDescription.getNonPageRelativeBounds().isEmpty())
        {
            // Fallback used when there is no relative frame or page size. The stored bounds are
            // copied and zoomed, then get the same width-then-height fit as above.
            lePageBounds.set(layoutElementDescription.getNonPageRelativeBounds());
            // scale yields a Rect that is reassigned here, so later checks see the zoomed size.
            lePageBounds = lePageBounds.scale(zoomFactor);

            if (lePageBounds.size.width > layoutRootContentSize.x)
            {
                lePageBounds = lePageBounds.scale(layoutRootContentSize.x / lePageBounds.size.width);
            }
            if (lePageBounds.size.height > layoutRootContentSize.y)
            {
                lePageBounds = lePageBounds.scale(layoutRootContentSize.y / lePageBounds.size.height);
            }
        }

        return lePageBounds;
    }

}
