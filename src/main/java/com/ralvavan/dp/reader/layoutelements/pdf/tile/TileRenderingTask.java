/*
 * Renders one tile's region of a PDF page into that tile's bitmap on a background task, then
 * reports the result back to the Tile. doInBackground reads the Tile's target rect, zoom and
 * bitmap and the owning page. It holds the page's close semaphore while the PDF renderer runs, and
 * returns the bitmap when rendering completes, or null on cancellation, empty geometry or error.
 * postExecute and onCancelled then clear the Tile's task reference and set its loaded flag, which
 * lets Tile.render start a new task later.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import java.util.concurrent.Semaphore;

/**
 * Allow to fill an already created bitmap with the pdf information
 */
public class TileRenderingTask extends Task<Tile, Bitmap> {

	static final boolean DEBUG = false;

	public TileRenderingTask(Tile tile) {
		super(tile);
	}

	@Override
	public Bitmap doInBackground() {

		if (isCancelled()) {
			return null;
		}

		// Tiles flagged as last never get a result, so they stay unloaded.
		if (_data == null || _data._lastTile) {
			return null;
		}

		try {

			final int targetWidth = (int) _data._targetRect.width();
			final int targetHeight = (int) _data._targetRect.height();

			if (isCancelled()) {
				return null;
			}

			if (isCancelled() || _data._targetRect.width() <= 0 || _data._targetRect.height() <= 0) {
				return null;
			}

			DocumentPage pageui = _data._grid._document;

			// Negated offset that moves the tile's target rect origin, plus the crop origin scaled
			// by zoom, to bitmap (0,0); e.g. target left 320, crop left 10, zoom 2 gives left =
			// -320 - 20 = -340.
			final int left = (int) (-_data._targetRect.left - (pageui.getCropRect().left * _data._zoom));
			final int top = (int) (-_data._targetRect.top - (pageui.getCropRect().top * _data._zoom));

			if (isCancelled() || targetWidth <= 0 || targetHeight <= 0 || pageui._pageIndex <= -1) {
				return null;
			}

			final Bitmap bitmap = _data._bmp;
			DocumentPage pageUI = _data._grid._document;

			if (bitmap == null) {
				return null;
			}

			PDFPage page = _data._grid._document._page;
			Semaphore closeSemaphore = _data._grid._document._closeSemaphore;
			// The page's close semaphore is held for the whole render; it is released on the
			// null-page path here and otherwise in the finally below.
			closeSemaphore.acquire();

			if (page == null) {
				closeSemaphore.release();
				return null;
			}
			
			Constants.Size size = pageUI._pageSize;
			
			Matrix matrix = page.getDisplayMatrix(left, top, (int) (size.width * _data._zoom), (int) (size.height * _data._zoom),
					0);

			// Pooled bitmaps can still hold another tile's pixels, so the bitmap is cleared before
			// drawing.
			bitmap.eraseColor(Color.WHITE);

			Renderer renderer = null;
			Progress progress = null;
			RenderContext renderContext = null;

			try {

				if (isCancelled()) {
					// A cancelled task's result goes to onCancelled, not postExecute, so the tile
					// stays not loaded.
					return bitmap;
				}

				renderer = Renderer.create(bitmap);

				renderContext = RenderContext.create();

				renderContext.setMatrix(matrix);
				renderContext.setHalftoneLimit(Integer.MAX_VALUE);

				progress = page.startRender(renderContext, renderer, 0);

				// Continue the progress until it reports completion (2)
				int ret = 1;
				// The renderer is advanced one step at a time so cancellation is checked between
				// steps rather than only at the end.
				while (ret != 2) {
					ret = progress.continueProgress(1);
					if (isCancelled()) {
						return null;
					}
				}
				return bitmap;

			} finally {
				if (progress != null) {
					progress.release();
				}
				if (renderContext != null) {
					renderContext.release();
				}
				if (renderer != null) {
					renderer.release();
				}

				closeSemaphore.release();
			}
		} catch (Exception e) {
			// Any failure, including an interrupt while waiting on the semaphore, is printed and
			// ends in a null result.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void postExecute(Bitmap result) {
		// A non-null bitmap marks the tile loaded, which starts its fade-in; a null one clears the
		// task so a later render() may retry.
		if (result != null) {
			_data._genBmp = null;
			_data._lastRendered = SystemClock.currentThreadTimeMillis();
			_data.setLoaded(true);
		} else if (_data != null) {
			_data._genBmp = null;
			_data.setLoaded(false);
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();

		// Clearing _genBmp here is what lets Tile.render create a new task for this tile.
		if (_data != null) {
			_data._genBmp = null;
			_data.setLoaded(false);
		}
	}
}
