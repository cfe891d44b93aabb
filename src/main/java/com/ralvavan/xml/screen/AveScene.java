package com.ralvavan.xml.screen;

import android.graphics.RectF;

/**
 * A scene as the player frames it.
 */
public interface AveScene {

	/** The scene's rectangle as fractions of its page's width and height. */
	RectF getSceneBounds();
}
