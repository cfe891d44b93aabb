package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

/**
 * An invisible anchor of a scrolling content. Its page gives it a range of scroll positions
 * (start to end) and makes it the main marker of its channel while the content is scrolled within
 * that range.
 */
public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable<LEMarker> {

    private int _startPosition;
    private int _endPosition;
    private int _orderPosition;
    private boolean _main;

    public LEMarker(Context context) {
        super(context);
    }

    public String getChannel() {
        return _description.getChannel();
    }

    public int getStartPosition() {
        return _startPosition;
    }

    public void setStartPosition(int startPosition) {
        _startPosition = startPosition;
    }

    public int getEndPosition() {
        return _endPosition;
    }

    public void setEndPosition(int endPosition) {
        _endPosition = endPosition;
    }

    /**
     * @param orderPosition position of the marker's start in the content, which orders the
     *                      markers of a channel
     */
    public void setOrderPosition(int orderPosition) {
        _orderPosition = orderPosition;
    }

    public boolean isMain() {
        return _main;
    }

    public void setMain(boolean main) {
        _main = main;
    }

    /**
     * @return true when the marker lies, even in part, in the part of the content that its
     *         container's view shows
     */
    public boolean isVisibleFromParentRect() {
        // Only a LayoutContainer parent knows the scroll offset; a marker under any other parent
        // counts as not visible.
        if (!(getParent() instanceof LayoutContainer)) {
            return false;
        }
        LayoutContainer container = (LayoutContainer) getParent();
        // The container's origin moves negative as it scrolls, so negating it gives the top-left
        // of the shown part, sized like the container's parent. E.g. origin (0, -300) in a
        // 768x1024 parent shows (0, 300, 768, 1024).
        Constants.Rect shown = new Constants.Rect(-container.getBounds().origin.x, -container.getBounds().origin.y,
                container.getParentBounds().size.width, container.getParentBounds().size.height);
        Constants.Rect bounds = getBounds();
        // A marker may have no size; widening it to at least 1x1 keeps percentSurface from
        // returning 0 for a zero surface, so a marker inside the shown part still counts.
        return shown.percentSurface(new Constants.Rect(bounds.origin.x, bounds.origin.y, Math.max(1, bounds.size.width), Math.max(1, bounds.size.height))) > 0;
    }

    @Override
    public int compareTo(LEMarker other) {
        // Orders by order position only, so markers at the same position compare as equal;
        // comparing instead of subtracting cannot overflow.
        return _orderPosition < other._orderPosition ? -1 : (_orderPosition == other._orderPosition ? 0 : 1);
    }
}
