package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;

/**
 * The views of the NextGen kiosk's store widgets.
 */
public class NextGenWidgetFactory implements WidgetFactoryInterface {

    /** Widgets that the kiosk does not show. */
    static final int VIEW_TYPE_NONE = 0;

    @Override
    public int getViewType(StitchWidgetInterface widget) {
        return VIEW_TYPE_NONE;
    }

    @Override
    public AbsWidgetView createWidgetView(Context context, int viewType, StitchDefaultActionProcessor actionProcessor) {
        return new AbsWidgetView<StitchWidgetInterface>(context) {
            @Override
            public int getType() {
                return _widget.getType().getTypeCode();
            }

            @Override
            public boolean isElementHorizontallyScrollable() {
                return false;
            }
        };
    }
}
