/*
 * Handles touch input for a color picker element. On a confirmed single tap while the element is
 * visible, it converts the screen tap point into the element's local coordinates and asks the
 * element to notify for them. Scroll gestures are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;

public class LEColorPickerEventWellListener extends LayoutElementEventWellListener<LEColorPicker>
{

    /**
     * Holds the element's on-screen origin, refreshed just before each conversion so that local
     * coordinates follow the element if it moves.
     */
    private int[] _lePos = new int[2];
    private Point _lePoint = new Point();

    public LEColorPickerEventWellListener(LEColorPicker layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(GestureType gesture, GestureDirection direction, Point p)
    {
        boolean ret = super.beginGesture(gesture, direction, p);
        // Only react while the element is visible
        ret = ret && getLayoutElement().getVisibility() == View.VISIBLE;

        if (ret)
        {
            if (gesture == GestureType.SingleTapUpConfirmed)
            {
                _layoutElement.getLocationOnScreen(_lePos);
                updateLEPoint(p);
                getLayoutElement().performNotifyForCoords((int) _lePoint.x, (int) _lePoint.y);

            }
        }
        return ret;
    }

    private void updateLEPoint(Point p)
    {
        updateLEPoint(p.x, p.y);
    }

    private void updateLEPoint(double x, double y)
    {
        // Subtracts the element's screen origin and truncates any fraction. For example, a tap at
        // (300, 500) with the element at (100, 200) gives (200, 300).
        _lePoint.x = (int) (x - _lePos[0]);
        _lePoint.y = (int) (y - _lePos[1]);
    }

    @Override
    public boolean isHandledScroll(GestureType gesture, GestureDirection direction)
    {
        return false;
    }
}
