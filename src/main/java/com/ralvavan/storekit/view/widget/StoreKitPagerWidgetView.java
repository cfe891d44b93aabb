/*
 * Shows a widget's featured items as swipeable pages, each a drawee view whose picture URL is
 * built from the page's own size. updateModel reloads the item list only when a new widget object
 * arrives and then notifies the adapter. The adapter reports POSITION_NONE, so every page is
 * rebuilt. A tap asks for the item's analytics label and tracks it once the label comes back.
 * Issue, title and category links are also handed to the deep-link handler.
 */
package com.ralvavan.storekit.view.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetPagerInterface;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.utils.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A pager widget of a store front: one page per featured item, its picture at the page's size; a
 * tap opens the issue, title or category that the item links to and tracks the item's label.
 */
public class StoreKitPagerWidgetView extends AbsWidgetView<StitchWidgetPagerInterface> {

    private final AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();

    private final ViewPager _pager;

    /**
     * Replaced as a whole by updateModel rather than changed in place; PageAdapter reads it for
     * counts and pages.
     */
    private List<FeaturedItemInfo> _items = new ArrayList<>();

    public StoreKitPagerWidgetView(Context context) {
        super(context);
        _pager = new ViewPager(context);
        _pager.setAdapter(new PageAdapter());
        addView(_pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateModel(StitchWidgetPagerInterface widget) {
        // Taken before super.updateModel replaces _widget, so a new widget can be told apart from
        // the same one.
        boolean sameWidget = widget == _widget;
        super.updateModel(widget);
        if (!sameWidget) {
            // The list is swapped before the notify call, so getCount already returns the new size
            // when pages are rebuilt.
            _items = widget.getFeaturedItems(getContext());
            _pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected int getWidgetHeight() {
        // The height comes from the current widget, so _widget must be set before this is asked
        // for.
        return _widget.getHeight();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Always true, since the pager swipes sideways whatever it holds.
        return true;
    }

    private void open(FeaturedItemInfo item) {
        // Tracking happens only in the listener; the navigation below does not wait for the label.
        _analyticsLabelService.getFeatureItemLabel(new CellViewItem(item), new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ITracking tracking = ServiceLocator.getInstance().getService(ITracking.class);
                StitchWidgetEvent event = ServiceLocator.getInstance().getService(StitchWidgetEvent.class);
                // If either service is not registered, the tap is not tracked but still navigates.
                if (tracking != null && event != null) {
                    tracking.onTrackEvent(event.setReference(label).setElementRef(_widget).setStitchRef(_widget.getStitch()).setType(0));
                }
            }
        });
        // Other link types match no case and only get tracked.
        switch (item.getLinkType()) {
            case issue:
            case title:
            case category:
                // The link type's name is upper-cased with Locale.ROOT to match the enum constant,
                // for example issue becomes ISSUE, whatever the device locale.
                StoreKit.getInstance().getDeepLinkHandler().handle(getContext(),
                        StitchWidgetType.valueOf(item.getLinkType().name().toUpperCase(Locale.ROOT)), item.getLinkSource());
        }
    }

    /**
     * A page per item: its picture, asked for to the image service once the page has its size.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so no
            // page keeps an old widget's item.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is also its own key object, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final FeaturedItemInfo item = _items.get(position);
            // The size is unknown until layout, so the URL is built here. Each resize asks for a
            // new URL; for example, a 1080×600 page requests a cover sized Point(1080, 600).
            CacheSimpleDraweeView page = new CacheSimpleDraweeView(getContext()) {
                @Override
                protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    super.onSizeChanged(width, height, oldWidth, oldHeight);
                    // Requires an image service to be registered; the call is made on the result
                    // without a null check.
                    CoverUrl url = ServiceLocator.getInstance().getService(ImageServiceInterface.class).getUrlProvider()
                            .setSize(new Point(width, height)).setIds(item.getImageIdsList()).getCoverUrl();
                    setImageUrl(url.getCachedUrl(), url.getRequestedUrl());
                }
            };
            // Each page captures its own item, so a tap opens the item shown on that page.
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            // The page must be added to the container and returned itself for isViewFromObject to
            // match it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
