/*
 * Hosts a sub-layout inside a page element. The first load creates one SubLayoutPagerPage, and
 * every load fills it with the first page description and loads it; start and unload are passed on
 * to that page. A nested event-well listener records the direction of each scroll gesture as it
 * begins. It moves the page's layout container by the scroll distance only when that direction
 * matches the sub-layout's axis.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

/**
 * A frame of a page that shows the first page of its sub-layout in a SubLayoutPagerPage and
 * scrolls it with the gestures along its axis.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription> {

    private final ITouchEventWell _eventWell;
    private final SubLayoutEventWellListener _eventWellListener = new SubLayoutEventWellListener(this);
    private SubLayoutPagerPage _page;

    public LESubLayout(Context context, ITouchEventWell eventWell) {
        super(context);
        _eventWell = eventWell;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWellListener;
    }

    @Override
    public void load() {
        super.load();
        // The pager page is created and added once; later loads reuse it and only swap its model,
        // always to the first page of the description.
        if (_page == null) {
            _page = new SubLayoutPagerPage(getContext(), _eventWell);
            addView(_page);
        }
        _page.updateModel(_description.getPages().get(0));
        _page.load();
    }

    @Override
    public void start() {
        // Relies on load having run first, since _page stays null until then; unload has the same
        // precondition.
        _page.start();
    }

    @Override
    public void unload() {
        super.unload();
        _page.unload(SnapDirectionType.None);
    }

    /**
     * Reads the axis from the model the page currently holds, which load sets.
     */
    private boolean isVertical() {
        return ((LESubLayoutPageDescription) _page.getModel()).isVertical();
    }

    /**
     * Scrolls the sub-layout with the gestures along its axis that begin on it.
     */
    private static class SubLayoutEventWellListener extends LayoutElementEventWellListener<LESubLayout> {

        /**
         * Direction of the last scroll gesture that began; other gesture types leave it unchanged,
         * so it can still hold an older scroll's direction.
         */
        private GestureDirection _direction = GestureDirection.None;

        SubLayoutEventWellListener(LESubLayout layoutElement) {
            super(layoutElement);
        }

        @Override
        public boolean beginGesture(GestureType gesture, GestureDirection direction, Constants.Point p) {
            if (gesture == GestureType.Scroll) {
                _direction = direction;
            }
            return super.beginGesture(gesture, direction, p);
        }

        @Override
        public GestureReturn scrollHorizontal(MotionEvent e, float distance) {
            return scroll(false, distance);
        }

        @Override
        public GestureReturn scrollVertical(MotionEvent e, float distance) {
            return scroll(true, distance);
        }

        private GestureReturn scroll(boolean vertical, float distance) {
            // Both checks must pass: in a vertical sub-layout, a vertical scroll step is refused
            // when its gesture began as horizontal.
            if (!isHandledScroll(GestureType.Scroll, vertical ? GestureDirection.Vertical : GestureDirection.Horizontal)
                    || _direction != (vertical ? GestureDirection.Vertical : GestureDirection.Horizontal)) {
                return GestureReturn.NotHandled;
            }
            // Negates the distance on the scrolled axis and passes zero on the other, so a
            // vertical distance of 10 gives scrollBy(0, -10).
            _layoutElement._page.getLayoutContainer().scrollBy(vertical ? 0 : -distance, vertical ? -distance : 0);
            return GestureReturn.Handled;
        }

        @Override
        public boolean isHandledScroll(GestureType gesture, GestureDirection direction) {
            // Ignores the gesture type and accepts only the direction that matches the
            // sub-layout's own axis.
            return _layoutElement.isVertical() ? direction == GestureDirection.Vertical : direction == GestureDirection.Horizontal;
        }
    }
}
