/*
 * Turns gestures on a drawing element into drawing calls. A down touch starts a brush or eraser
 * stroke, horizontal scroll events extend it, and a touch-up or scale gesture ends it. A single
 * tap fills or stamps, depending on the current tool. Screen points are made local by subtracting
 * the element's on-screen position, which is refreshed at each gesture start. Gestures are
 * declined when the parent scale is not 1 and the element's rect covers more than 95 percent of a
 * display-sized rect.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;

public class LEDrawEventWellListener extends LayoutElementEventWellListener<LEDraw>
{

    /**
     * True only between a successful brushInit and a following scale or touch-up; scrollHorizontal
     * extends the stroke only while this is set.
     */
    private boolean _inGesture = false;
    private int[] _lePos = new int[2];
    private Constants.Point _lePoint = new Constants.Point();

    public LEDrawEventWellListener(LEDraw layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(GestureType gesture, GestureDirection direction, Constants.Point p)
    {
        boolean ret = super.beginGesture(gesture, direction, p);
        // Only react while the element is visible
        ret = ret && getLayoutElement().getVisibility() == View.VISIBLE;

        if (ret)
        {
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(p);

            // Ignore view inside js gesture
            if (ignorePointers())
                return false;
            else if (gesture == GestureType.Scale)
            {
                // A scale gesture ends any stroke in progress and is declined by returning false.
                _inGesture = false;
                _layoutElement.brushStop();
                return false;
            }
            else if (gesture == GestureType.OnDown && brushMode())
            {
                // Returning brushInit's result claims the gesture only if the stroke actually
                // started.
                _inGesture = _layoutElement.brushInit(_lePoint);
                return _inGesture;
            }
            else if (gesture == GestureType.SingleTapUp)
            {
                // Tools other than FILL, BRUSH and ERASER match no case, so a tap does nothing for
                // them.
                switch (_layoutElement.getTool())
                {
                case FILL:
                    _layoutElement.fill(_lePoint);
                    break;
                case BRUSH:
                case ERASER:
                    _layoutElement.brushStampAt(_lePoint);

                    break;
                }
            }
            else if (gesture == GestureType.TouchUp)
            {
                _layoutElement.brushStop();
                _inGesture = false;
            }
        }

        return ret;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e2, float distance)
    {

        // Scroll points are offset by the position stored at the last gesture start. Handled is
        // returned even when no stroke is active.
        if (_inGesture && brushMode())
        {
            updateLEPoint(e2.getX(), e2.getY());
            _layoutElement.brushUpdate(_lePoint);
        }


        return GestureReturn.Handled;

    }

    private void updateLEPoint(Constants.Point p)
    {
        updateLEPoint(p.x, p.y);
    }

    private void updateLEPoint(double x, double y)
    {
        _lePoint.x = (int) (x - _lePos[0]);
        _lePoint.y = (int) (y - _lePos[1]);
    }

    private boolean ignorePointers()
    {
        boolean ret = false;

        // Only checked when the parent is scaled; at scale 1, pointers are never ignored.
        if (_layoutElement.getParentScale() != 1)
        {
            Point pDisplaySize = DeviceUtils.getDisplaySize(_layoutElement.getContext());
            // Builds a display-sized rect placed from the element's bounds origin minus its screen
            // position, and compares it with a rect built from the bounds origin and the view's
            // size.
            Constants.Rect jsScreenRect = new Constants.Rect(_layoutElement.getBounds().origin.x - _lePos[0], _layoutElement.getBounds().origin.y - _lePos[1],
                    pDisplaySize.x, pDisplaySize.y);

            Constants.Rect jsLEScreenRect = new Constants.Rect(_layoutElement.getBounds().origin.x, _layoutElement.getBounds().origin.y, _layoutElement.getWidth(),
                    _layoutElement.getHeight());

            // Is inside JsGesture?
            double inRectPercentage = jsScreenRect.percentSurface(jsLEScreenRect);
            // Above 95 percent, the gesture is declined so it is not treated as drawing.
            if (inRectPercentage > 95)
                ret = true;
        }

        return ret;
    }

    private boolean brushMode()
    {
        return (_layoutElement.getTool() == LEDrawDescription.Tool.BRUSH || _layoutElement.getTool() == LEDrawDescription.Tool.ERASER);
    }

    @Override
    public boolean isHandledScroll(GestureType gesture, GestureDirection direction)
    {
        return false;
    }
}
