package com.ralvavan.storekit.view.widget;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.storekit.view.cardview.WidgetSpotlightView;

/**
 * A card widget of a store front: the spotlight of its issue, or of the first issue of its
 * category.
 */
public class StoreKitCardWidgetView extends AbsWidgetView<StitchWidgetCardInterface> {

    private final WidgetSpotlightView _spotlightView;

    public StoreKitCardWidgetView(Context context) {
        super(context);
        _spotlightView = (WidgetSpotlightView) LayoutInflater.from(context).inflate(R.layout.sk_widget_spotlight, this, false);
        addView(_spotlightView);
    }

    @Override
    public void updateModel(StitchWidgetCardInterface widget) {
        // Taken before super.updateModel changes _widget.
        boolean sameWidget = widget == _widget;
        super.updateModel(widget);
        // The spotlight is rebuilt only for a different widget object; passing the same instance
        // again does not refresh it.
        if (!sameWidget) {
            _spotlightView.updateWidget(widget);
        }
    }
}
