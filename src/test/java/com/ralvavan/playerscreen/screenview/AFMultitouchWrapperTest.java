/*
 * Feeds AFMultitouchWrapper a two-finger pinch built by hand and checks what it reports at the
 * start, on each move and at the end. A listener records each call as a string. Events are made
 * with MotionEvent.obtain from flat x, y pairs, one pointer per pair.
 */
package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AFMultitouchWrapperTest {

    private final List<String> _calls = new ArrayList<>();

    @Test
    public void aPinchReportsItsBeginningEachStepAndItsEnd() {
        AFMultitouchWrapper wrapper = new AFMultitouchWrapper();
        wrapper.setOnScaleCustomListener(new AFMultitouchWrapper.OnScaleCustomListener() {
            @Override
            public void onScaleBegin(float currentZoom, float x, float y, Point origin1, Point origin2) {
                _calls.add("begin " + x + "," + y + " " + origin1 + " " + origin2);
            }

            @Override
            public void onScaleEvent(float zoomFactor, float x, float y) {
                _calls.add("scale " + zoomFactor + " at " + x + "," + y);
            }

            @Override
            public void onScaleEnd(float zoomFactor, float x, float y) {
                _calls.add("end " + zoomFactor + " at " + x + "," + y);
            }
        });

        // one finger is not a pinch
        assertFalse(wrapper.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        // The second finger makes a pinch, so the event is consumed and the begin call reports the
        // midpoint (200, 100) and both starting points.
        assertTrue(wrapper.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_DOWN), 100, 100, 300, 100)));
        // A distance of 300 over the starting 200 gives 1.5. The next move, 400 over 300, gives
        // 1.3333334, so each factor is relative to the previous step and not to the start. The
        // focus stays at 200, 100.
        wrapper.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 350, 100));
        wrapper.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 100, 400, 100));
        // Lifting the second finger ends the pinch with the last factor.
        wrapper.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_UP), 0, 100, 400, 100));

        assertEquals("[begin 200.0,100.0 Point(100, 100) Point(300, 100), scale 1.5 at 200.0,100.0, "
                + "scale 1.3333334 at 200.0,100.0, end 1.3333334 at 200.0,100.0]", _calls.toString());
    }

    /** The action of the second pointer. */
    private static int pointer(int action) {
        // Puts pointer index 1 into the index bits of the action.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times, meta and button state, device, edge flags, source and flags are
        // all 0, and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
