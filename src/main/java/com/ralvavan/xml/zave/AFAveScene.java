package com.ralvavan.xml.zave;

import android.graphics.RectF;

import com.ralvavan.xml.screen.AveScene;

import java.util.List;
import java.util.Vector;

/**
 * A scene: a picture placed on its page, shown shot by shot.
 */
public class AFAveScene implements AveScene {

	/** Where the scene lies on its page, in page pixels. */
	public RectF _sceneRect;

	private String _sceneId;

	private AFAvePage _page;

	/** The scene's picture and its own size in pixels. */
	private String _fileName;
	/**
	 * When the XML leaves them out, the handler defaults these to the scene rectangle's own width
	 * and height.
	 */
	private float _absoluteWidth, _absoluteHeight;

	private Vector<AFAveSceneShot> _shots = new Vector<AFAveSceneShot>();

	public AFAveScene(String sceneId, AFAvePage page, RectF sceneRect, String fileName, float absoluteWidth,
			float absoluteHeight) {
		_sceneId = sceneId;
		_page = page;
		_sceneRect = sceneRect;
		_fileName = fileName;
		_absoluteWidth = absoluteWidth;
		_absoluteHeight = absoluteHeight;
	}

	public String getSceneId() {
		return _sceneId;
	}

	public String getPageId() {
		// The scene must have been built with a page, or this throws.
		return _page.getPageId();
	}

	public String getFileName() {
		return _fileName;
	}

	public float getAbsoluteWidth() {
		return _absoluteWidth;
	}

	public float getAbsoluteHeight() {
		return _absoluteHeight;
	}

	public void addShot(AFAveSceneShot shot) {
		_shots.add(shot);
	}

	public List<AFAveSceneShot> shots() {
		return _shots;
	}

	public int shotCount() {
		return _shots.size();
	}

	@Override
	public RectF getSceneBounds() {
		// Each edge is divided by the page size. For example, (100, 200, 500, 600) on a 1000 x 800
		// page gives (0.1, 0.25, 0.5, 0.75). A new RectF is returned each time, and _sceneRect is
		// left as it is.
		return new RectF(_sceneRect.left / _page.getWidth(), _sceneRect.top / _page.getHeight(),
				_sceneRect.right / _page.getWidth(), _sceneRect.bottom / _page.getHeight());
	}
}
