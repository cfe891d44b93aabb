package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.services.rendering.PageResizer;
import com.ralvavan.dp.reader.services.rendering.PdfRendererClient;

import java.io.File;

/**
 * A PDF page on a reader page (its background, or an element of it), drawn over the page's preview
 * image: a high-resolution preview of a background page that the render service writes once,
 * fitted to the screen (named as PageResizer names it), and tiles of the PDF page while it is
 * zoomed in (TileView). What is not rendered leaves the page's preview showing.
 */
public class PDFTileView extends LayoutElement<LEPDFDescription> {

    /**
     * Told when the tiles of the visible part are drawn, or when the page needs none (not zoomed
     * in), so that its host can keep its low-resolution preview.
     */
    public interface TileViewLoadListener {
        void onTilesLoaded(AbsTileView tileView);
    }

    /**
     * Added to the element before the tile view, so the tiles draw over the preview.
     */
    private final ImageView _highResPreview;
    private final AbsTileView _tileView;
    private final Rect _visibleRect = new Rect();
    private File _highResPreviewFile;

    public PDFTileView(Context context) {
        super(context);
        _highResPreview = new ImageView(context);
        // Stretches the preview to the view's bounds, whatever the pixel size of the rendered
        // file.
        _highResPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_highResPreview);
        _tileView = new TileView(context);
        addView(_tileView);
    }

    @Override
    public void load() {
        super.load();
        // The tile view needs the data source before it can render anything.
        _tileView.setDataSource(_description);
        requestHighResPreview();
    }

    @Override
    public void unload() {
        // The tiles are unloaded before the element itself.
        _tileView.unload();
        super.unload();
    }

    /**
     * Asks the render service for the preview of a background page when it has none yet.
     */
    private void requestHighResPreview() {
        Page page = _description.getParentPage();
        // Only a background PDF of a spread gets a preview, since PageResizer needs the spread and
        // the background's index in it.
        if (!(_description instanceof LEBackgroundPDFDescription) || !(page instanceof Spread)) {
            return;
        }
        PageResizer resizer = new PageResizer(getContext(), (Spread) page, page.getBackgroundElements().indexOf(_description));
        File pdf = new File(_description.getFileSource().getAbsoluteFilePath());
        // Previews are kept in an "hd" folder beside the PDF, one PNG per id that PageResizer
        // gives.
        _highResPreviewFile = new File(new File(pdf.getParentFile(), "hd"), resizer.getHighResPreviewId() + ".png");
        // Rendered once; an existing file is reused on every later load.
        if (!_highResPreviewFile.exists()) {
            Point size = resizer.getSizeToFitPageToScreen();
            PdfRendererClient.getInstance(getContext()).renderPage(_description.getDocumentPath(), PdfRendererClient.NO_KEY, pdf.getAbsolutePath(),
                    _highResPreviewFile, _description.getPageIndex(), size, new PdfRendererClient.OnPageRenderedListener() {
                        @Override
                        public void onPageRendered(File output) {
                            // A null output means nothing was rendered; the preview then stays
                            // empty and the page's own preview shows through.
                            if (output != null) {
                                // decodes the new file
                                PDFTileView.super.load();
                            }
                        }
                    });
        }
    }

    @Override
    protected String getImagePath() {
        // Null while no preview file exists, so there is nothing to decode yet.
        return _highResPreviewFile != null && _highResPreviewFile.exists() ? _highResPreviewFile.getAbsolutePath() : null;
    }

    @Override
    protected void onImageLoaded(Bitmap image) {
        _highResPreview.setImageBitmap(image);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view is laid out at its parent's scale; dividing gives the size at scale 1. E.g.
        // 1536x2048 at scale 2 gives 768x1024.
        float scale = (float) getParentScale();
        _tileView.setOriginalSize(w / scale, h / scale);
        _tileView.setCurrentScale(scale, scale);
        // The whole view counts as visible; the one rect is reused instead of made on each call.
        _visibleRect.set(0, 0, w, h);
        _tileView.setVisibleRect(_visibleRect);
    }
}
