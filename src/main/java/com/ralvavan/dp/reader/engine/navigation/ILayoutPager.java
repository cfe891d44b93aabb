package com.ralvavan.dp.reader.engine.navigation;

/**
 * A page of a pager: told when the pager moves and when the page is zoomed.
 */
public interface ILayoutPager {

    /**
     * @param index   index of the page in the pager
     * @param x       x of the touch, y of the touch
     * @param dx      move since the last call, dy likewise
     * @param scrollX distance the pager has been dragged, scrollY likewise
     */
    void onPagerScroll(Pager pager, int index, int x, int y, int dx, int dy, int scrollX, int scrollY);

    /**
     * factorScale is the new absolute scale, the current scale times the pinch factor, as
     * ReaderView passes it.
     */
    void setFactorScale(double factorScale);
}
