package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * A view that draws a PDF page in tiles as it is zoomed, driven by its host (PDFTileView).
 */
public abstract class AbsTileView extends View {

    public AbsTileView(Context context) {
        super(context);
    }

    /**
     * The view has nothing to render until this is set; PDFTileView sets it in load.
     */
    public abstract void setDataSource(LEPDFDescription lePDFDescription);

    /**
     * @param width  the view's width at scale 1
     * @param height the view's height at scale 1
     */
    public abstract void setOriginalSize(float width, float height);

    /**
     * @param scale      the view's zoom from its original size
     * @param totalScale the zoom of everything that holds it
     */
    public abstract void setCurrentScale(float scale, float totalScale);

    public abstract void enableFastRender(boolean enable);

    /**
     * @param rect the part of the view on screen, in the view's pixels
     */
    public abstract void setVisibleRect(Rect rect);

    public abstract void setMaxTilingZoom(float maxTilingZoom);

    /**
     * The colour is an Android colour int.
     */
    public abstract void setTileBackroundColor(int tileBackgroundColor);

    /**
     * The listener gets this view as its argument.
     */
    public abstract void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener);

    public abstract void forceRenderOutside(boolean forceRenderOutsideVisible);

    /**
     * PDFTileView calls this before its own unload.
     */
    public abstract void unload();

    public abstract void preloadRect(float currentScale, Constants.Rect preloadRect);

    public abstract void forceLoad();

    public abstract void highlightText(String text);

    public abstract void resumeTileWithoutDelay();

    public abstract void pauseTileLoading();

    /**
     * Lets go of what can be rendered again.
     */
    public void freeMemory() {
    }

    /**
     * Told when the reader starts animating a move or zoom from one scale to another.
     */
    public void onAnimationStart(double x, double y, double xmove, double ymove, double from, double to) {
    }
}
