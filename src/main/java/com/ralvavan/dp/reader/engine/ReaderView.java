package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Spread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader's view: the pager of the document's spreads, and the event well of their layout
 * elements. Each gesture goes first to the listeners of the elements; what they leave scrolls the
 * page, swipes to another one or zooms. A long press that no element takes selects the area of
 * the article's text under it.
 */
public class ReaderView extends FrameLayout implements ITouchEventWell {

    /**
     * Told when an area of an article's text is selected or the selection is left.
     */
    public interface OnAreaSelectedListener {
        /**
         * rects is the whole area that was hit, in fractions of the container's content size.
         */
        void onAreaSelected(LayoutContainer container, int articleIndex, List<Constants.Rect> rects);

        void onSelectionLeft();
    }

    /**
     * Kept in order of addition. snapshot hands them out in reverse order.
     */
    private final List<LayoutElementEventWellListener<?>> _listeners = new ArrayList<>();
    private final GestureDetector _gestureDetector;
    private final ScaleGestureDetector _scaleDetector;
    private final Pager _pager;
    private OnAreaSelectedListener _areaSelectedListener;

    /** True while the touches go to a child view that took the touch down, such as a button. */
    private boolean _childTouch;
    /**
     * Set when a pinch begins and cleared only on up or cancel. While set, scrolls are ignored and
     * the pager is not released.
     */
    private boolean _scaling;
    /** True once an element has used part of the gesture: the pages then stay where they are. */
    private boolean _handled;
    /**
     * Reset on each touch down and fixed by the gesture's first scroll.
     */
    private GestureDirection _direction = GestureDirection.None;

    public ReaderView(Context context) {
        super(context);
        _pager = new Pager(context, this);
        addView(_pager);
        _gestureDetector = new GestureDetector(context, new GestureListener());
        _scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Shows the document from its first spread, in the layouts made for the screen's orientation.
     */
    public void setDocument(AVEDocument document) {
        int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        List<List<Spread>> spreads = new ArrayList<>();
        for (Article article : document.getArticles()) {
            spreads.add(article.getLayout(orientation).getPages());
        }
        _pager.setSpreads(spreads);
    }

    public Pager getPager() {
        return _pager;
    }

    /**
     * @param overlayFactory makes the views drawn over the pages shown from now on
     */
    public void setOverlayFactory(LayoutPagerPage.OverlayFactory overlayFactory) {
        _pager.setOverlayFactory(overlayFactory);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        _areaSelectedListener = listener;
    }

    @Override
    public void addEventWellListener(LayoutElementEventWellListener<?> listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeEventWellListener(LayoutElementEventWellListener<?> listener) {
        _listeners.remove(listener);
    }

    // ***********************************************************************************************************************
    // EVENT WELL
    // ***********************************************************************************************************************

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A child that takes the touch down gets the whole gesture, and the detectors never
            // see it.
            _childTouch = super.dispatchTouchEvent(ev);
        } else if (_childTouch) {
            return super.dispatchTouchEvent(ev);
        }
        if (_childTouch) {
            return true;
        }
        // The scale detector runs first, so _scaling is already set when onScroll sees the same
        // event.
        _scaleDetector.onTouchEvent(ev);
        _gestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Every listener is told of the end of the gesture, even after one has taken it.
            boolean handled = begin(GestureType.TouchUp, point(ev));
            for (LayoutElementEventWellListener<?> listener : snapshot()) {
                handled |= listener.endGesture(GestureType.TouchUp, _direction);
            }
            // The pager snaps only when no element took any part of the gesture and there was no
            // pinch.
            if (!_handled && !handled && !_scaling) {
                _pager.release();
            }
            _scaling = false;
        }
        return true;
    }

    /**
     * Tells every listener that a gesture begins.
     *
     * @return true when one of them takes it
     */
    private boolean begin(GestureType gesture, Constants.Point p) {
        boolean taken = false;
        for (LayoutElementEventWellListener<?> listener : snapshot()) {
            // |= does not short-circuit, so every listener hears the gesture begin even after one
            // has taken it.
            taken |= listener.beginGesture(gesture, _direction, p);
        }
        return taken;
    }

    /**
     * @return the listeners, innermost (last added) first; a copy, as listeners may come and go
     *         during a gesture
     */
    private List<LayoutElementEventWellListener<?>> snapshot() {
        List<LayoutElementEventWellListener<?>> listeners = new ArrayList<>(_listeners);
        Collections.reverse(listeners);
        return listeners;
    }

    private static Constants.Point point(MotionEvent e) {
        // Raw coordinates are used, because the listeners work in screen coordinates.
        return new Constants.Point(e.getRawX(), e.getRawY());
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            _direction = GestureDirection.None;
            // This resets _handled for the new gesture.
            _handled = begin(GestureType.OnDown, point(e));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that no element takes leaves the current text selection.
            if (!begin(GestureType.SingleTapUp, point(e)) && _areaSelectedListener != null) {
                _areaSelectedListener.onSelectionLeft();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            begin(GestureType.SingleTapUpConfirmed, point(e));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press selects text only when a selection listener is set.
            if (!begin(GestureType.LongPress, point(e)) && _areaSelectedListener != null) {
                selectAreaAt(e.getRawX(), e.getRawY());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (_scaling) {
                return true;
            }
            if (_direction == GestureDirection.None) {
                // The direction is chosen once per gesture, and a tie goes to horizontal. For
                // example, distanceX 3 with distanceY -3 is Horizontal.
                _direction = Math.abs(distanceX) >= Math.abs(distanceY) ? GestureDirection.Horizontal : GestureDirection.Vertical;
                begin(GestureType.Scroll, point(e2));
            }
            // The listeners get the event in screen coordinates, as their points.
            MotionEvent screenEvent = MotionEvent.obtain(e2);
            screenEvent.setLocation(e2.getRawX(), e2.getRawY());
            boolean handled = false;
            for (LayoutElementEventWellListener<?> listener : snapshot()) {
                // Only touched listeners are asked. Each of them gets all three calls, even after
                // one has handled the scroll.
                if (listener.isTouched()) {
                    handled |= listener.scrollHorizontal(screenEvent, distanceX) == GestureReturn.Handled;
                    handled |= listener.scrollVertical(screenEvent, distanceY) == GestureReturn.Handled;
                    handled |= listener.isHandledScroll(GestureType.Scroll, _direction);
                }
            }
            // The copy from obtain must be recycled.
            screenEvent.recycle();
            _handled |= handled;
            if (!_handled) {
                // The pager gets view coordinates, unlike the listeners.
                _pager.drag(_direction, (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _scaling = true;
            begin(GestureType.Scale, new Constants.Point(detector.getFocusX(), detector.getFocusY()));
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            for (LayoutElementEventWellListener<?> listener : snapshot()) {
                // The first touched listener that handles the pinch stops the loop. Otherwise the
                // page zooms.
                if (listener.isTouched() && listener.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY()) == GestureReturn.Handled) {
                    return true;
                }
            }
            LayoutPagerPage page = _pager.getCurrentPage();
            // The new scale is absolute. For example, a scale of 1.5 with a factor of 1.2 gives
            // 1.8.
            page.setFactorScale(page.getLayoutContainer().getScale() * detector.getScaleFactor());
            return true;
        }
    }

    // ***********************************************************************************************************************
    // SELECTION
    // ***********************************************************************************************************************

    /**
     * Selects the area of the article's text at a point of the screen, if there is one.
     */
    private void selectAreaAt(float x, float y) {
        LayoutContainer container = _pager.getCurrentPage().getLayoutContainer();
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // fx is a fraction of the content width. For example, (500 - 100 + 200) / 1200 = 0.5 for a
        // touch at 500, a view at 100 and the content scrolled to -200.
        double fx = (x - location[0] - container.getBounds().origin.x) / container.getBounds().size.width;
        double fy = (y - location[1] - container.getBounds().origin.y) / container.getBounds().size.height;
        // The first area with a rect containing the point is selected, even if a later area also
        // contains it.
        for (List<Constants.Rect> area : _pager.getCurrentPage().getModel().getReflowAreas()) {
            for (Constants.Rect rect : area) {
                if (rect.contains(fx, fy)) {
                    _areaSelectedListener.onAreaSelected(container, _pager.getArticleIndex(), area);
                    return;
                }
            }
        }
    }
}
