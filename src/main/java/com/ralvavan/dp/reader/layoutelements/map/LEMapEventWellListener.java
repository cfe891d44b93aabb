/*
 * Reacts to touch gestures on an LEMap element. A confirmed single tap shows a long toast when
 * neither map service is available, and a gesture that the base listener declines makes the
 * element refresh its bounds. Scroll, scale and end-of-gesture calls go straight to the base
 * listener, and beginGesture never claims a gesture as handled.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * This class is an implementation of {@link LayoutElementEventWellListener} for {@link LEMap}
 */
public class LEMapEventWellListener extends LayoutElementEventWellListener<LEMap> {

    public LEMapEventWellListener(LEMap layoutElement) {
        super(layoutElement);
    }

    /**
     * Returns false for every gesture type and direction, so this element never reports a scroll
     * as handled.
     */
    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    /**
     * Returns false whatever the base listener decides; its answer only chooses between the tap
     * warning and a bounds refresh.
     */
    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point point) {
        if (super.beginGesture(gestureType, direction, point)) {
            LEMap layoutElement = getLayoutElement();
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                //Show an error when neither Amazon maps nor Google Play services are available
                if (!layoutElement.isAmazonMapsAvailable() && !layoutElement.isGooglePlayServiceAvailable()) {
                    Toast.makeText(layoutElement.getContext(), R.string.afdpreaderengine_lemap_map_error_text_view, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Reached when the base listener declined the gesture; the element recomputes its
            // bounds instead.
            getLayoutElement().updateBounds();
        }
        return false;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
        return super.endGesture(gestureType, direction);
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float distY) {
        return super.scrollVertical(e, distY);
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float distX) {
        return super.scrollHorizontal(e, distX);
    }

    @Override
    public ITouchEventWell.GestureReturn scale(float scaleFactor, float x, float y) {
        return super.scale(scaleFactor, x, y);
    }
}
