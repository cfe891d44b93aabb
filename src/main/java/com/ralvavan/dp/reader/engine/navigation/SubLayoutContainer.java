package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

/**
 * The content of a sub-layout's page: fitted across its scrolling axis, so it scrolls along the
 * other. Each layout of the content moves the scroll bars of the page that holds it.
 */
public class SubLayoutContainer extends LayoutContainer {

    /** Size of the content at the last layout. */
    private Constants.Size _laidOutSize = new Constants.Size(0, 0);

    public SubLayoutContainer(Context context, ITouchEventWell eventWell) {
        super(context, eventWell);
        // Shown once the page has its size (SubLayoutPagerPage.onSizeChanged).
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected Constants.Size computeContentSize(Constants.Rect parentBounds) {
        Constants.Size size = _page.getSize();
        // Zoom fits the width of a vertical page: with a parent width of 1080 and a page of
        // 540x800, zoom is 2 and the content is 1080x1600, scrolling vertically.
        double zoom = ((LESubLayoutPageDescription) _page).isVertical() ? parentBounds.size.width / size.width
                : parentBounds.size.height / size.height;
        return new Constants.Size(size.width * zoom, size.height * zoom);
    }

    /**
     * After each layout, once the elements have their bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after the base layout, so getBounds holds this layout's bounds.
        super.onLayout(changed, left, top, right, bottom);
        if (getParent() instanceof SubLayoutPagerPage) {
            // Markers are placed again only when the size really changes; scroll bars follow every
            // layout.
            if (_laidOutSize.width != getBounds().size.width || _laidOutSize.height != getBounds().size.height) {
                _laidOutSize = new Constants.Size(getBounds().size.width, getBounds().size.height);
                ((SubLayoutPagerPage) getParent()).onContentSizeChanged();
            }
            ((SubLayoutPagerPage) getParent()).updateScrollBars(getBounds());
        }
    }
}
