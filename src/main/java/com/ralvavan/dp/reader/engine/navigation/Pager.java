package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Spread;

import java.util.List;

/**
 * Shows one spread at a time. A horizontal swipe goes to the previous or next article, a vertical
 * swipe to the previous or next spread of the article; a drag shorter than a quarter of the view
 * goes nowhere.
 */
public class Pager extends FrameLayout {

    private final ITouchEventWell _eventWell;
    private LayoutPagerPage.OverlayFactory _overlayFactory;
    /** Spreads of each article, for the screen's orientation. */
    private List<List<Spread>> _spreads;
    /**
     * Starting at -1 keeps the first goTo(0, 0) from matching the shown spread and returning
     * early.
     */
    private int _articleIndex = -1;
    private int _spreadIndex = -1;
    private LayoutPagerPage _page;
    private float _dragX;
    private float _dragY;

    public Pager(Context context, ITouchEventWell eventWell) {
        super(context);
        _eventWell = eventWell;
    }

    public void setOverlayFactory(LayoutPagerPage.OverlayFactory overlayFactory) {
        _overlayFactory = overlayFactory;
    }

    public void setSpreads(List<List<Spread>> spreads) {
        _spreads = spreads;
        goTo(0, 0);
    }

    /**
     * Shows a spread, in place of the one shown.
     */
    public void goTo(int articleIndex, int spreadIndex) {
        // Going to the spread already shown keeps the current page and its state.
        if (articleIndex == _articleIndex && spreadIndex == _spreadIndex) {
            return;
        }
        // The old page is unloaded before it leaves the view tree and the new page is made.
        if (_page != null) {
            _page.unload(SnapDirectionType.None);
            removeView(_page);
        }
        _articleIndex = articleIndex;
        _spreadIndex = spreadIndex;
        _page = new LayoutPagerPage(getContext(), _eventWell, _overlayFactory);
        _page.updateModel(_spreads.get(articleIndex).get(spreadIndex));
        addView(_page);
        _page.load();
        _page.start();
    }

    public LayoutPagerPage getCurrentPage() {
        return _page;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }

    public int getSpreadIndex() {
        return _spreadIndex;
    }

    /**
     * A drag that no element took: it first scrolls the page's content, then drags the pager.
     *
     * @param dx distance of the finger since the last call, positive to the left; dy likewise,
     *           positive upwards
     */
    public void drag(ITouchEventWell.GestureDirection direction, int x, int y, float dx, float dy) {
        boolean horizontal = direction == ITouchEventWell.GestureDirection.Horizontal;
        // The content scrolls opposite to the finger; when it moves, the drag stays with the
        // content and the pager totals do not grow.
        if (_page.getLayoutContainer().scrollBy(horizontal ? -dx : 0, horizontal ? 0 : -dy)) {
            return;
        }
        if (horizontal) {
            _dragX += dx;
        } else {
            _dragY += dy;
        }
        _page.onPagerScroll(this, _spreadIndex, x, y, (int) dx, (int) dy, (int) _dragX, (int) _dragY);
    }

    /**
     * The end of a drag: goes to the neighbour it was dragged towards, if it was dragged far
     * enough and there is one.
     */
    public void release() {
        int article = _articleIndex;
        int spread = _spreadIndex;
        // Horizontal wins over vertical. With a width of 1080 the threshold is 270: a total _dragX
        // of 300 goes to the next article at its first spread.
        if (Math.abs(_dragX) > getWidth() / 4f) {
            article += _dragX > 0 ? 1 : -1;
            spread = 0;
        } else if (Math.abs(_dragY) > getHeight() / 4f) {
            spread += _dragY > 0 ? 1 : -1;
        }
        // Totals restart at zero even when no neighbour exists, so the next drag starts fresh.
        _dragX = 0;
        _dragY = 0;
        // A target out of range, such as article -1 from the first article, leaves the shown
        // spread in place.
        if (article >= 0 && article < _spreads.size() && spread >= 0 && spread < _spreads.get(article).size()) {
            goTo(article, spread);
        }
    }
}
