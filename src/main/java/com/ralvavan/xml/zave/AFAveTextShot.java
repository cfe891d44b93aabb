package com.ralvavan.xml.zave;

/**
 * A shot that shows text (a paragraph...) on a background colour.
 */
public class AFAveTextShot extends AFAveSceneShot {

	/** Hexadecimal RGB or ARGB, as AFAveArticle.setBackgroundColor(String) reads it; "0" is black. */
	private String _backgroundColor;

	/**
	 * The text stays empty until the handler sets the element's trimmed text at its end tag, so a
	 * text shot with no text reads as "", not null.
	 */
	private String _text = "";

	public AFAveTextShot(AFAveSceneShot shot, String backgroundColor) {
		// This shares the plain shot's scene and rectangle object.
		super(shot._scene, shot._shotRect);
		_backgroundColor = backgroundColor;
	}

	public String getBackgroundColor() {
		return _backgroundColor;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
	}
}
