package com.ralvavan.xml.screen;

import android.graphics.RectF;

/**
 * A shot as the player frames it.
 */
public interface AveShot {

	/** The shot's rectangle as fractions of its scene's width and height. */
	RectF getShotBounds();
}
