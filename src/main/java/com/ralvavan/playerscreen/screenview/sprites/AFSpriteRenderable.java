package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Canvas;

/**
 * Something the player draws over its screen on each frame, at a position, a size and a zoom.
 */
public abstract class AFSpriteRenderable {

	/**
	 * Kept on the sprite, since draw receives only the canvas.
	 */
	protected float x, y, width, height, zoom;

	/**
	 * Draws the sprite on the player's canvas.
	 * 
	 * @return true while the sprite animates and wants more frames
	 */
	public abstract boolean draw(Canvas canvas);
}
