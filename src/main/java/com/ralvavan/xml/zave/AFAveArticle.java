package com.ralvavan.xml.zave;

import java.util.Vector;

/*
 * Define an article for the corresponding scene. Scenes are grouped.
 * It is made of one single global text and image collection for all the scenes.
 */

/**
 * The Class AFAveArticle.
 */
public class AFAveArticle {

	// / Vector of text shot objects ex- paragraphs etc.
	/** The _content. */
	private Vector<AFAveTextShot> _content = null;

	// / Vector of image shots
	/** The _images. */
	private Vector<AFAveImageShot> _images = null;

	// / Id of the first scene in article.
	/** The _id first scene. */
	private String _idFirstScene = "";

	// / Id of the next scene of the article.
	/** The _id next scene. */
	private String _idNextScene = "";

	// / Type of transition at the end of the article.
	/** The _end transition type. */
	private String _endTransitionType = "";

	// / Background color of the scene in ARGB format.
	/** The _background color. */
	private long _backgroundColor = -1;

	/** The scenes. */
	// / Array of scenes contained in the article
	public Vector<AFAveScene> scenes;

	/**
	 * Instantiates a new aF ave article.
	 * 
	 * @param scene
	 *            the scene
	 */
	public AFAveArticle(AFAveScene scene)

	{

		// Only this single-scene constructor adds the scene to scenes. The vector constructor
		// adopts the caller's vector as is.
		this.scenes = new Vector<AFAveScene>();

		// Record the first scene id
		this.setIdFirstScene(scene.getSceneId());
		int i;
		Vector<AFAveTextShot> text = new Vector<AFAveTextShot>();
		Vector<AFAveImageShot> images = new Vector<AFAveImageShot>();

		// Store properties from the shot objects
		for (i = 0; i < scene.shotCount(); i++) {
			if (scene.shots().get(i) instanceof AFAveTextShot) {
				// Set the background color
				// if not set yet. Only one color allowed for the article.
				if (_backgroundColor == -1) {
					// The first text shot decides the article colour. It is replaced later only
					// while the stored colour is still -1.
					this.setBackgroundColor(((AFAveTextShot) scene.shots().get(i))
							.getBackgroundColor());
				}
				text.add(((AFAveTextShot) scene.shots().get(i)));
			} else if (scene.shots().get(i) instanceof AFAveImageShot) {
				images.add(((AFAveImageShot) scene.shots().get(i)));
			} else {
				// Any shot that is neither text nor image is wrapped as an image shot. It uses the
				// scene's file and its absolute size, truncated to int by the cast.
				AFAveImageShot newIShot = new AFAveImageShot(
						scene.shots().get(i), scene.getFileName(),
						(int) scene.getAbsoluteWidth(), (int) scene.getAbsoluteHeight());

				images.add(newIShot);
			}
		}
		// Store text and images to the article
		this.setTextContent(text);
		this.setImages(images);

		// Attach the scene object to the article
		scenes.add(scene);
	}

	/**
	 * Instantiates a new aF ave article.
	 * 
	 * @param scenes
	 *            the scenes
	 */
	public AFAveArticle(Vector<AFAveScene> scenes)

	{

		// The caller's vector is stored, not copied, so later changes to it change this article's
		// scenes. An empty vector throws at get(0) below.
		this.scenes = scenes;

		// Record the first scene id
		this.setIdFirstScene(this.scenes.get(0).getSceneId());

		int i, j;
		Vector<AFAveTextShot> text = new Vector<AFAveTextShot>();
		Vector<AFAveImageShot> images = new Vector<AFAveImageShot>();

		// Text and images are collected in scene order, then shot order, across all scenes.
		for (i = 0; i < this.scenes.size(); i++)

		{
			// Store properties from the shot objects
			for (j = 0; j < (this.scenes.get(i)).shotCount(); j++) {
				if (this.scenes.get(i).shots().get(j) instanceof AFAveTextShot) {
					// Set the background color
					// if not set yet. Only one color allowed for the article.
					if (_backgroundColor == -1) {
						this.setBackgroundColor(((AFAveTextShot) this.scenes.get(i).shots().get(j))
								.getBackgroundColor());
					}
					text.add(((AFAveTextShot) this.scenes.get(i).shots().get(j)));
				} else if (this.scenes.get(i).shots().get(j) instanceof AFAveImageShot) {
					images.add(((AFAveImageShot) this.scenes.get(i).shots().get(j)));
				} else {
					AFAveImageShot newIShot = new AFAveImageShot(
							this.scenes.get(i).shots().get(j),
							this.scenes.get(i).getFileName(),
							(int) this.scenes.get(i).getAbsoluteWidth(),
							(int) this.scenes.get(i).getAbsoluteHeight());
					images.add(newIShot);
				}
			}
		}

		// Store text and images to the article
		this.setTextContent(text);
		this.setImages(images);
	}

	/**
	 * Gets the text content.
	 * 
	 * @return the text content
	 */
	public Vector<AFAveTextShot> getTextContent() {
		return _content;
	}

	/**
	 * Sets the text content.
	 * 
	 * @param Content
	 *            the new text content
	 */
	public void setTextContent(Vector<AFAveTextShot> Content) {
		this._content = Content;
	}

	/**
	 * Adds the text content.
	 * 
	 * @param Content
	 *            the content
	 */
	public void addTextContent(Vector<AFAveTextShot> Content) {
		// Appends to the stored vector in place, so whoever passed it to setTextContent sees the
		// change too.
		this._content.addAll(Content);
	}

	/**
	 * Gets the images.
	 * 
	 * @return the images
	 */
	public Vector<AFAveImageShot> getImages() {
		return _images;
	}

	/**
	 * Sets the images.
	 * 
	 * @param imgs
	 *            the new images
	 */
	public void setImages(Vector<AFAveImageShot> imgs) {
		this._images = imgs;
	}

	/**
	 * Adds the images.
	 * 
	 * @param imgs
	 *            the imgs
	 */
	public void addImages(Vector<AFAveImageShot> imgs) {
		this._images.addAll(imgs);

	}

	/**
	 * Gets the id first scene.
	 * 
	 * @return the id first scene
	 */
	public String getIdFirstScene() {
		return _idFirstScene;
	}

	/**
	 * Sets the id first scene.
	 * 
	 * @param idScene
	 *            the new id first scene
	 */
	public void setIdFirstScene(String idScene) {
		_idFirstScene = idScene;
	}

	/**
	 * Gets the id next scene.
	 * 
	 * @return the id next scene
	 */
	public String getIdNextScene() {
		return _idNextScene;
	}

	/**
	 * Sets the id next scene.
	 * 
	 * @param idScene
	 *            the new id next scene
	 */
	public void setIdNextScene(String idScene) {
		_idNextScene = idScene;
	}

	/**
	 * Gets the end transition type.
	 * 
	 * @return the end transition type
	 */
	public String getEndTransitionType() {
		return _endTransitionType;
	}

	/**
	 * Sets the end transition type.
	 * 
	 * @param type
	 *            the new end transition type
	 */
	public void setEndTransitionType(String type) {
		_endTransitionType = type;
	}

	/**
	 * Gets the long backgroundcolor.
	 * 
	 * @return the long backgroundcolor
	 */
	public long getLongBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param color
	 *            the new background color
	 */
	public void setBackgroundColor(long color) {
		_backgroundColor = color;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param color
	 *            the new background color
	 */
	public void setBackgroundColor(String color) {

		// A 6-digit RGB value gets an opaque alpha, for example "00FF00" becomes "FF00FF00". A
		// bare "0" becomes opaque black. Any other length is parsed as given.
		if (color.length() == 6)
			color = "FF" + color;
		else if (color.equals("0"))
			color = "FF000000";

		// intValue() keeps 32 bits and the long result is sign-extended. "FF00FF00" gives
		// -16711936, and "FFFFFFFF" gives -1, the same value the constructors treat as not yet
		// set.
		this._backgroundColor = Long.valueOf(color, 16).intValue();

	}
}
