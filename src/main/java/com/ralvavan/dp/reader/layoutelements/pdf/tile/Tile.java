package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents a tile, which handles rendering of a single tile of the Page.
 */
public class Tile {

	private static final boolean ENABLE_DEBUG = false;

	/* Use an AtomicLong to generate ids. */
	private static AtomicLong IdGenerator = new AtomicLong(0);

	/**
	 * Various tile data :</br>
	 * Id of the tile. </br>
	 * Column (i) and row (j) based on the tile grid.
	 */
	int i;
	int j;
	long _id;

	/**
	 * Grid that manages all the tiles.
	 */
	TilesGrid _grid;

	/**
	 * Time of the last drawing of the tile and time of its last rendering.
	 */
	long _lastDrawn;
	public long _lastRendered;

	int _distance;

	int _tileSize;

	/**
	 * Bitmap of the current tile.
	 */
	Bitmap _bmp;
	/**
	 * Asynchronous Task in charge to fill bitmap.
	 */
	TileRenderingTask _genBmp;
	/**
	 * This variable indicate if its the last tile of this tile grid or not. If true, no rendering happen, bitmap set
	 * will never happen.
	 */
	boolean _lastTile;
	/**
	 * Zoom used for the current rendering of this tile
	 */
	float _zoom;

	/**
	 * Scale of the document page used to compute the tile rect
	 */
	float _currentScale;

	/**
	 * Indicate if the bitmap has been filled or not
	 */
	boolean _isLoaded;

	private Paint _tileBackgroundPaint;
	private final Event<Void> _loadStateChangedEvent = new Event<Void>();
	private final Event<Void> _alphaChangedEvent = new Event<Void>();
	private final Rect _tileRect = new Rect();
	private final Paint _bitmapDisplay = new Paint(Paint.FILTER_BITMAP_FLAG);
	RectF _targetRect;
	private final AnimationMultiple _anim;
	float _scaledTile;
	int _alpha = 0;

	public Tile() {
		super();

		// Each id is the next counter value plus one, so ids are unique per process and the first
		// tile gets 2.
		_id = IdGenerator.incrementAndGet();
		_id++;
		// A distance of -1 means no distance has been assigned yet; reset() restores it.
		_distance = -1;

		enableQuality(true);

		_anim = new AnimationMultiple();
		// The fade animation drives _alpha, which draw() multiplies by its alpha factor, so a tile
		// fades in over the animation rather than popping in.
		_anim.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {

			@Override
			public void onAnimationMultipleChanged(Object animation, float[] values) {
				_alpha = (int) values[0];
				fireAlphaChanged();
			}
		});
	}

	public void cancel() {
		if (_genBmp != null) {
			_genBmp.cancel();
		}
	}

	/**
	 * Release the bitmap if needed. Stop the current generation if needed either
	 */
	public void reset() {
		// Cancel before the bitmap goes back to the pool, so a running task stops working on a
		// bitmap another tile may already be reusing.
		cancel();

		if (_bmp != null) {
			TileBitmapPool.getInstance().add(_bmp);
		}
		_bmp = null;

		if (isLoaded()) {
			setLoaded(false);
		}

		// Clearing the task lets render() start a new generation for this tile.
		_genBmp = null;

		_lastDrawn = 0;
		_distance = -1;
		_alpha = 0;

		_anim.stopAnimation();
	}

	private float computeScaledTile() {
		final DocumentPage pageui = _grid._document;
		// Page-space size of one tile. Example: tile 320, current scale 2, content scale 1 and
		// zoom 4 give 320 * 2 * 1 / 4 = 160.
		final float scale = (_currentScale * pageui._contentScale) / _zoom;
		return _tileSize * scale;
	}

	public void getScaledRect(final float scaledTile, final Rect tileRect) {
		// Tile (i, j) covers [i*s, (i+1)*s) by [j*s, (j+1)*s). With s = 160, tile (2, 1) is
		// 320,160 to 480,320.
		tileRect.left = (int) (i * scaledTile);
		tileRect.top = (int) (j * scaledTile);
		tileRect.right = (int) ((i * scaledTile) + scaledTile);
		tileRect.bottom = (int) ((j * scaledTile) + scaledTile);
	}

	public boolean intersect(final Rect visibleRect) {
		computeScale();

		final float scaledTile = _scaledTile;

		// Converts the visible rect to tile indices. The +1 on right and bottom makes the bound
		// exclusive, so a partially covered edge tile still counts as intersecting.
		final int visibleleft = (int) (visibleRect.left / scaledTile);
		final int visibletop = (int) (visibleRect.top / scaledTile);
		final int visibleright = (int) ((visibleRect.right / scaledTile) + 1);
		final int visiblebottom = (int) ((visibleRect.bottom / scaledTile) + 1);

		return i >= visibleleft && i < visibleright && j >= visibletop && j < visiblebottom;
	}

	public boolean intersect(final Constants.Rect visibleRect) {
		computeScale();

		final float scaledTile = _scaledTile;

		final int visibleleft = (int) (visibleRect.origin.x / scaledTile);
		final int visibletop = (int) (visibleRect.origin.y / scaledTile);
		final int visibleright = (int) (((visibleRect.origin.x + visibleRect.size.width) / scaledTile) + 1);
		final int visiblebottom = (int) (((visibleRect.origin.y + visibleRect.size.height) / scaledTile) + 1);

		return i >= visibleleft && i < visibleright && j >= visibletop && j < visiblebottom;
	}

	public boolean isVisible() {
		computeScale();

		final DocumentPage pageui = _grid._document;

		return intersect(pageui.getVisibleRect());
	}

	public boolean isTotallyVisible() {
		computeScale();

		final DocumentPage pageui = _grid._document;

		final float t = getScaledTile();

		return pageui.getVisibleRect().contains(i * t, j * t, (i * t) + t, (j * t) + t);
	}

	/**
	 * The tile is shrunk by pourcent/2 of its side on each edge before the containment test. With
	 * a side of 160 and 0.5, a 40 margin is removed, leaving 40 to 120 checked.
	 */
	public boolean isPartiallyVisible(final float pourcent) {
		computeScale();

		final DocumentPage pageui = _grid._document;

		final float t = getScaledTile();
		float div = (t * pourcent) / 2;
		final Constants.Rect visibleRect = pageui.getVisibleRect();
		return visibleRect.contains(i * t + div, j * t + div, (i * t) + (t - div), (j * t) + (t - div));
	}

	/**
	 * Called to render the image.
	 */
	@SuppressLint("NewApi")
	public void render() {
		// Runs only when no bitmap is loaded and no task is pending, so repeated calls do not
		// queue duplicate renders.
		if (!_isLoaded && _genBmp == null) {
			/**
			 * Reuse a pooled bitmap if one is available.
			 */
			_bmp = TileBitmapPool.getInstance().poll();

			if (_bmp == null) {
				try {
					_bmp = Bitmap.createBitmap(_tileSize, _tileSize, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			/**
			 * Case we have associated a bitmap, we generate the tile.
			 */
			if (_bmp != null) {
				_genBmp = new TileRenderingTask(this);
				_genBmp.execute();

			}
		}
	}

	private void enableQuality(boolean quality) {
		if (quality) {
			_bitmapDisplay.setAntiAlias(true);
			_bitmapDisplay.setDither(true);
			_bitmapDisplay.setFilterBitmap(true);
		} else {
			_bitmapDisplay.setAntiAlias(false);
			_bitmapDisplay.setDither(false);
			_bitmapDisplay.setFilterBitmap(false);
		}
	}

	public void draw(final Canvas canvas, boolean fastrender, float factorAlpha) {
		if (canvas == null) {
			return;
		}

		final DocumentPage pageui = _grid._document;

		// Only a loaded bitmap is drawn. computeScale() refreshes _tileRect first, so a scale
		// change moves the tile immediately.
		if (_bmp != null && _isLoaded) {
			computeScale();

			_bitmapDisplay.setAlpha((int) (_alpha * factorAlpha));

			canvas.drawBitmap(_bmp, null, _tileRect, _bitmapDisplay);

			// This timestamp is set only when a bitmap was actually drawn.
			_lastDrawn = System.currentTimeMillis();

		}
	}

	public void onLoadStateChanged(EventListener<Void> listener) {
		_loadStateChangedEvent.add(listener);
	}

	public void removeLoadStateChanged(EventListener<Void> listener) {
		_loadStateChangedEvent.remove(listener);
	}

	public void onAlphaChanged(EventListener<Void> listener) {
		_alphaChangedEvent.add(listener);
	}

	protected void fireAlphaChanged() {
		_alphaChangedEvent.dispatch(this, null);
	}

	public void fireLoadStateChanged() {
		_loadStateChangedEvent.dispatch(this, null);
	}

	public void setLoaded(boolean isLoaded) {
		// The fade and the event fire only on a real state change. The fade runs from 0 to 255 on
		// both load and unload.
		if (_isLoaded != isLoaded) {
			_isLoaded = isLoaded;
			_anim.startAnimation(0, 255, 500);
			fireLoadStateChanged();
		}
	}

	public boolean isLoaded() {
		return _isLoaded;
	}

	private void computeScale() {
		// Recomputes only when the page scale has changed or the rect has never been set. An empty
		// rect marks the first use.
		if (_currentScale != _grid._document._currentScale || _tileRect.isEmpty()) {
			_currentScale = _grid._document._currentScale;
			_scaledTile = computeScaledTile();
			getScaledRect(_scaledTile, _tileRect);
		}
	}

	public float getScaledTile() {
		return _scaledTile;
	}
}
