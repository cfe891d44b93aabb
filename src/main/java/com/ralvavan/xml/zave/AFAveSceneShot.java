package com.ralvavan.xml.zave;

import android.graphics.RectF;

import com.ralvavan.xml.screen.AveShot;

/**
 * A shot of a scene: the part of the scene the camera shows at one step (move, zoom, wait...).
 * Text and image shots extend it.
 */
public class AFAveSceneShot implements AveShot {

	protected AFAveScene _scene;

	/** The shot's rectangle from the scene's top left corner, in page pixels. */
	protected RectF _shotRect;

	public AFAveSceneShot(AFAveScene scene, RectF shotRect) {
		_scene = scene;
		_shotRect = shotRect;
	}

	@Override
	public RectF getShotBounds() {
		RectF scene = _scene._sceneRect;
		// Only the scene's size is divided by, not its position, since the shot is already
		// measured from the scene's corner. For example, shot (50, 0, 150, 100) in a 200 x 100
		// scene gives (0.25, 0, 0.75, 1).
		return new RectF(_shotRect.left / scene.width(), _shotRect.top / scene.height(),
				_shotRect.right / scene.width(), _shotRect.bottom / scene.height());
	}
}
