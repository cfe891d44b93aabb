/*
 * Maps each store widget to one of the view-type numbers below and makes a view for a number, so
 * the two methods must agree on the same constants. getViewType sorts a widget by the interfaces
 * it implements, and createWidgetView turns the number back into a banner, media banner, list or
 * grid, card or pager view; any other number gets an empty view.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetPagerInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BaseBannerView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.widget.StoreKitCardWidgetView;
import com.ralvavan.storekit.view.widget.StoreKitListWidgetView;
import com.ralvavan.storekit.view.widget.StoreKitPagerWidgetView;

/**
 * The views of the NextGen kiosk's store widgets: banners, media banners (web page, video), lists
 * and grids of issues, titles and categories, spotlight cards, pagers of featured items.
 */
public class NextGenWidgetFactory implements WidgetFactoryInterface {

    /** Widgets that the kiosk does not show. */
    static final int VIEW_TYPE_NONE = 0;
    /**
     * The numbers are only keys shared by the two methods; they must stay distinct, and
     * VIEW_TYPE_NONE falls to the default case.
     */
    static final int VIEW_TYPE_BANNER = 1;
    static final int VIEW_TYPE_MEDIA_BANNER = 2;
    static final int VIEW_TYPE_LIST = 3;
    static final int VIEW_TYPE_GRID = 4;
    static final int VIEW_TYPE_CARD = 5;
    static final int VIEW_TYPE_PAGER = 6;

    @Override
    public int getViewType(StitchWidgetInterface widget) {
        // Media banners are tested before plain banners, so a widget that implements both
        // interfaces gets the media view.
        if (widget instanceof StitchWidgetMediaBannerInterface) {
            return VIEW_TYPE_MEDIA_BANNER;
        }
        if (widget instanceof StitchWidgetBannerInterface) {
            return VIEW_TYPE_BANNER;
        }
        if (widget instanceof StitchWidgetCardInterface) {
            return VIEW_TYPE_CARD;
        }
        if (widget instanceof StitchWidgetListInterface) {
            // A grid is recognised as a list that is also a StitchWidgetGrid; both share one view
            // class, told apart later by a flag.
            return widget instanceof StitchWidgetGrid ? VIEW_TYPE_GRID : VIEW_TYPE_LIST;
        }
        if (widget instanceof StitchWidgetPagerInterface) {
            return VIEW_TYPE_PAGER;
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
            case VIEW_TYPE_LIST:
            case VIEW_TYPE_GRID:
                // One list view for both, with true for a grid.
                return new StoreKitListWidgetView(context, viewType == VIEW_TYPE_GRID);
            case VIEW_TYPE_CARD:
                return new StoreKitCardWidgetView(context);
            case VIEW_TYPE_PAGER:
                return new StoreKitPagerWidgetView(context);
            default:
                // VIEW_TYPE_NONE and any unknown number get an anonymous AbsWidgetView with
                // nothing added, so a view is never null.
                return new AbsWidgetView<StitchWidgetInterface>(context) {
                };
        }
    }
}
