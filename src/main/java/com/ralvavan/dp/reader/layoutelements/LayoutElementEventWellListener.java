package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Gestures of the reader's event well as one layout element receives them. Points are in screen
 * coordinates. Every listener hears the start of every gesture; the base answer is whether the
 * gesture is on this element: a gesture began by a touch down on the element, as it is shown.
 */
public abstract class LayoutElementEventWellListener<T extends View> {

    protected T _layoutElement;

    /**
     * Reused by every hit test, so a touch allocates nothing.
     */
    private final int[] _location = new int[2];
    private boolean _touched;

    public LayoutElementEventWellListener(T layoutElement) {
        _layoutElement = layoutElement;
    }

    public T getLayoutElement() {
        return _layoutElement;
    }

    public boolean beginGesture(GestureType gesture, GestureDirection direction, Constants.Point p) {
        // Only a touch down decides. Every later gesture returns that answer, so a gesture stays
        // with the element it began on.
        if (gesture == GestureType.OnDown) {
            _touched = contains(p);
        }
        return _touched;
    }

    public boolean endGesture(GestureType gesture, GestureDirection direction) {
        return false;
    }

    public GestureReturn scrollHorizontal(MotionEvent e, float distance) {
        return GestureReturn.NotHandled;
    }

    public GestureReturn scrollVertical(MotionEvent e, float distance) {
        return GestureReturn.NotHandled;
    }

    public GestureReturn scale(float scaleFactor, float focusX, float focusY) {
        return GestureReturn.NotHandled;
    }

    /**
     * @return true when the element scrolls itself in that direction, so the pages do not
     */
    public abstract boolean isHandledScroll(GestureType gesture, GestureDirection direction);

    /**
     * @return true while the gesture that is going on began on this element
     */
    public boolean isTouched() {
        return _touched;
    }

    private boolean contains(Constants.Point p) {
        // A view that is hidden, or has a hidden ancestor, never takes a touch.
        if (!_layoutElement.isShown()) {
            return false;
        }
        _layoutElement.getLocationOnScreen(_location);
        // Half-open on the right and bottom. At (100, 200) with width 50, x from 100 to 149 is
        // inside and 150 is not.
        return p.x >= _location[0] && p.y >= _location[1]
                && p.x < _location[0] + _layoutElement.getWidth() && p.y < _location[1] + _layoutElement.getHeight();
    }
}
