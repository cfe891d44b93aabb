package com.ralvavan.xml.zave;

/**
 * A shot that shows a picture, with the picture's size in pixels.
 */
public class AFAveImageShot extends AFAveSceneShot {

	private String _fileName;

	private int _width, _height;

	/** The picture fileName (width x height) shown over the place of the given shot. */
	public AFAveImageShot(AFAveSceneShot shot, String fileName, int width, int height) {
		// This shares the scene and the very RectF of the plain shot it stands for, so its bounds
		// come out the same as that shot's.
		super(shot._scene, shot._shotRect);
		_fileName = fileName;
		_width = width;
		_height = height;
	}

	public String getFileName() {
		return _fileName;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}
}
