/*
 * Links area selection, the page highlight, the reflow popup and a full-size WebView that shows an
 * article's reflow file. onAreaSelected records the article, tells the current page's overlay what
 * to highlight and places the popup; onSelectionLeft clears both. The casts to SelectionOverlay
 * require that each page's overlay was made by createOverlay.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Context;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.util.List;

/**
 * Reflowed reading: a selected area of an article's text is highlighted and shows the reflow
 * popup; its button goes to the article's text (its reflow file) shown over the pages, until
 * Back.
 */
public class ReflowController implements ReaderView.OnAreaSelectedListener, LayoutPagerPage.OverlayFactory {

    private final ReaderView _readerView;
    private final AVEDocument _document;
    private final ReflowPopup _popup;
    /**
     * -1 means no article was selected. onSelectionLeft does not reset it, so a later
     * performGoToReflow still opens the last selected article.
     */
    private int _selectedArticleIndex = -1;
    /**
     * This is non-null exactly while the reflow text is shown, which is what isReflowShown
     * reports.
     */
    private WebView _reflowView;

    public ReflowController(ReaderActivity activity, ReaderView readerView, AVEDocument document) {
        _readerView = readerView;
        _document = document;
        _popup = new ReflowPopup(activity, readerView);
    }

    @Override
    public void onAreaSelected(LayoutContainer container, int articleIndex, List<Constants.Rect> rects) {
        _selectedArticleIndex = articleIndex;
        ((SelectionOverlay) _readerView.getPager().getCurrentPage().getPageOverlay()).select(container, rects);
        _popup.setTitle(_document.getArticles().get(articleIndex).getTitle());
        _popup.setPopupXY(container, rects);
        _popup.movePopup();
    }

    @Override
    public void onSelectionLeft() {
        ((SelectionOverlay) _readerView.getPager().getCurrentPage().getPageOverlay()).select(null, null);
        _popup.removeReflowPopup();
    }

    /**
     * Shows the text of the selected article, when it has one.
     */
    public void performGoToReflow() {
        // An index below 0 gives no file. When getReflowFilePath returns null, nothing is shown
        // either.
        String reflow = _selectedArticleIndex < 0 ? null : _document.getArticles().get(_selectedArticleIndex).getReflowFilePath();
        // The _reflowView check means repeated calls add at most one WebView.
        if (reflow != null && _reflowView == null) {
            _reflowView = new WebView(_readerView.getContext());
            _reflowView.loadUrl(Uri.fromFile(InputStreamFactory.local(new File(reflow))).toString());
            _readerView.addView(_reflowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isReflowShown() {
        return _reflowView != null;
    }

    public void closeReflow() {
        // This expects the reflow to be shown: with _reflowView null, destroy throws
        // NullPointerException, so callers check isReflowShown first.
        _readerView.removeView(_reflowView);
        _reflowView.destroy();
        _reflowView = null;
    }

    @Override
    public View createOverlay(LayoutPagerPage page) {
        return new SelectionOverlay(page.getContext());
    }

    /**
     * Highlights the selected area over a page.
     */
    private static class SelectionOverlay extends View {

        private final Paint _paint = new Paint();
        private LayoutContainer _container;
        private List<Constants.Rect> _rects;

        SelectionOverlay(Context context) {
            super(context);
            // Blue at alpha 64 of 255, roughly a quarter opaque, so the page stays visible under
            // the highlight.
            _paint.setColor(Color.argb(64, 0, 120, 255));
        }

        void select(LayoutContainer container, List<Constants.Rect> rects) {
            _container = container;
            _rects = rects;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn until select supplies rects, and select(null, null) clears the
            // highlight.
            if (_rects == null) {
                return;
            }
            Constants.Rect bounds = _container.getBounds();
            for (Constants.Rect rect : _rects) {
                // Rects are fractions of the container's bounds. With bounds at x 100 and width
                // 400, a rect at x 0.25 with width 0.5 spans x 200 to 400.
                float left = (float) (bounds.origin.x + rect.origin.x * bounds.size.width);
                float top = (float) (bounds.origin.y + rect.origin.y * bounds.size.height);
                canvas.drawRect(left, top, left + (float) (rect.size.width * bounds.size.width),
                        top + (float) (rect.size.height * bounds.size.height), _paint);
            }
        }
    }
}
