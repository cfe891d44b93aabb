/*
 * Computes the on-screen pixel size of one page of a spread. The spread is laid across a width
 * equal to the display's shorter side times its page count, and each page gets its share of that
 * width. The height follows the page's aspect ratio. The size is computed once per instance and
 * reused by the preview id.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.DeviceUtils;

/**
 * Class to resize a Page
 */
public class PageResizer {

    /**
     * Static, so the first constructor call measures the display and every later instance reuses
     * that value without measuring again.
     */
    private static Integer _displayWidth;

    private Point _computeSize = null;
    private Spread _spread;
    private int _pageIndex;
    private int _spreadScreenWidth;
    private int _nbPages;

    /**
     * Constructor
     *
     * @param spread
     */
    public PageResizer(Context context, Spread spread, int pageIndex) {
        _spread = spread;
        _pageIndex = pageIndex;

        if(_displayWidth == null) {
            Point displaySize = DeviceUtils.getDisplaySize(context);
            _displayWidth = Math.min(displaySize.x, displaySize.y);
        }

        _nbPages = spread.getPages().size();
        // A spread with no pages is treated as one page, so the spread's screen width is never
        // zero.
        if (_nbPages == 0) {
            _nbPages = 1;
        }

        // Example: a shorter side of 1080 and two pages gives 2160.
        _spreadScreenWidth = _displayWidth * _nbPages;
    }

    /**
     * Computes the size of the page so that it fits the screen
     *
     * @return
     */
    public Point getSizeToFitPageToScreen() {
        if (_computeSize == null) {
            Constants.Size spreadSize = _spread.getSize();

            Constants.Size pageSize;
            if (_spread.getPages().size() > 0) {
                // When pages exist, _pageIndex must be a valid index into that list.
                pageSize = _spread.getPages().get(_pageIndex).getSize();
            } else {
                pageSize = _spread.getSize();
            }


            // Example: a page 600 wide in a spread 1200 wide, with a screen width of 2160, gives
            // 1080.
            int finalWidth = (int) ((pageSize.width * _spreadScreenWidth) / spreadSize.width);
            // Continuing the example, a page 800 high gives 1080 * 800 / 600 = 1440.
            int finalHeight = (int) ((finalWidth * pageSize.height) / pageSize.width);

            _computeSize = new Point(finalWidth, finalHeight);
        }

        return _computeSize;
    }

    public String getHighResPreviewId() {
        Point finalSize = getSizeToFitPageToScreen();
        // Joins the size with the article index, index in article and page index, so the same page
        // at another size gets a different id.
        return finalSize.x + "x" + finalSize.y + "_" + _spread.getArticleIndex() + "-" + _spread.getIndexInArticle() + "-" + _pageIndex;
    }
}
