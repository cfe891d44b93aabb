package com.ralvavan.xml.zave;

/**
 * A transition by which a scene appears ("in") or disappears ("out").
 */
public class AFAveSceneTransition {

	/** Id of the scene it applies to. */
	public String target;

	/**
	 * The target is null when the element has no target attribute.
	 */
	public AFAveSceneTransition(String theTarget) {
		target = theTarget;
	}
}
