package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;

/**
 * Receives the touches of the reader and hands each gesture to the listeners of the layout
 * elements shown, before the reader uses it to move between pages.
 */
public interface ITouchEventWell {

    enum GestureType {
        /**
         * TouchUp ends every gesture, on both up and cancel.
         */
        OnDown, SingleTapUp, SingleTapUpConfirmed, LongPress, Scroll, Scale, TouchUp
    }

    enum GestureDirection {
        /**
         * Stays None until the first scroll sets it from the larger distance.
         */
        None, Horizontal, Vertical
    }

    enum GestureReturn {
        /** The listener used the gesture: nothing else moves with it. */
        Handled,
        NotHandled
    }

    void addEventWellListener(LayoutElementEventWellListener<?> listener);

    void removeEventWellListener(LayoutElementEventWellListener<?> listener);
}
