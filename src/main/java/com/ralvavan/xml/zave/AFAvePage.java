package com.ralvavan.xml.zave;

import com.ralvavan.xml.screen.AvePage;

import java.util.Collection;
import java.util.Vector;

/**
 * A page of the cinematic: its scenes in reading order and its size in pixels.
 */
public class AFAvePage implements AvePage {

	/** The page id; its leading integer is the page's index in the cinematic. */
	private String _pageId;

	/**
	 * These are 0 when the XML leaves them out.
	 */
	private float _width, _height;

	private Vector<AFAveScene> _scenes = new Vector<AFAveScene>();

	public AFAvePage(String pageId, float width, float height) {
		_pageId = pageId;
		_width = width;
		_height = height;
	}

	public String getPageId() {
		return _pageId;
	}

	@Override
	public float getWidth() {
		return _width;
	}

	@Override
	public float getHeight() {
		return _height;
	}

	public void addScene(AFAveScene scene) {
		_scenes.add(scene);
	}

	public int sceneCount() {
		return _scenes.size();
	}

	/**
	 * This is the live vector, in the order the scenes were added.
	 */
	public Collection<AFAveScene> scenes() {
		return _scenes;
	}

	/** The first scene, or null for a page without scenes. */
	public AFAveScene firstScene() {
		return sceneAtIndex(0);
	}

	/** The scene at sceneIndex, or null out of range. */
	public AFAveScene sceneAtIndex(int sceneIndex) {
		// Bounds are checked instead of letting Vector throw. With 3 scenes, index 3 or -1 gives
		// null.
		return sceneIndex >= 0 && sceneIndex < _scenes.size() ? _scenes.get(sceneIndex) : null;
	}
}
