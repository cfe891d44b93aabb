package com.ralvavan.stitch.presentation.factory.interfaces;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;

/**
 * Makes the views of the store's widgets.
 */
public interface WidgetFactoryInterface {

    /**
     * @return the kind of view that shows the widget (the view type of the store's list)
     */
    int getViewType(StitchWidgetInterface widget);

    /**
     * viewType is a number getViewType returned; the view must take the widgets StitchAdapter
     * binds to it.
     */
    AbsWidgetView createWidgetView(Context context, int viewType, StitchDefaultActionProcessor actionProcessor);
}
