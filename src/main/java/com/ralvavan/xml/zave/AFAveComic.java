package com.ralvavan.xml.zave;

import java.util.Vector;

/**
 * A comic read from the legacy XML: one cinematic for each device it was laid out for.
 */
public class AFAveComic {

	/** The cinematics, in the order of the file. */
	private Vector<AFAveCinematic> _cinematics = new Vector<AFAveCinematic>();

	/**
	 * This is the live vector, not a copy. It is empty, never null, before any cinematic is added.
	 */
	public Vector<AFAveCinematic> getCinematics() {
		return _cinematics;
	}

	public void addCinematic(AFAveCinematic cinematic) {
		_cinematics.add(cinematic);
	}
}
