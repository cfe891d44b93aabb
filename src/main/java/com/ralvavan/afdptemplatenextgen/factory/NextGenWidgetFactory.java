package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BaseBannerView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;

/**
 * The views of the NextGen kiosk's store widgets: banners, media banners (web page, video).
 */
public class NextGenWidgetFactory implements WidgetFactoryInterface {

    /** Widgets that the kiosk does not show. */
    static final int VIEW_TYPE_NONE = 0;
    static final int VIEW_TYPE_BANNER = 1;
    static final int VIEW_TYPE_MEDIA_BANNER = 2;

    @Override
    public int getViewType(StitchWidgetInterface widget) {
        if (widget instanceof StitchWidgetMediaBannerInterface) {
            return VIEW_TYPE_MEDIA_BANNER;
        }
        if (widget instanceof StitchWidgetBannerInterface) {
            return VIEW_TYPE_BANNER;
        }
        return VIEW_TYPE_NONE;
    }

    @Override
    public AbsWidgetView createWidgetView(Context context, int viewType, StitchDefaultActionProcessor actionProcessor) {
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                return new BaseBannerView<>(context, actionProcessor);
            case VIEW_TYPE_MEDIA_BANNER:
                return new MediaBannerView<>(context, actionProcessor);
            default:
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
}
