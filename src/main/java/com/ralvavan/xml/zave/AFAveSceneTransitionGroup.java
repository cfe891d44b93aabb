package com.ralvavan.xml.zave;

/**
 * Scenes whose transitions run together.
 */
public class AFAveSceneTransitionGroup {

	/** Ids of the scenes, as written in the file (the key of the group). */
	public String _targets;

	/**
	 * The targets are kept as one string, not split into ids. They are null when the attribute is
	 * missing.
	 */
	public AFAveSceneTransitionGroup(String targets) {
		_targets = targets;
	}
}
