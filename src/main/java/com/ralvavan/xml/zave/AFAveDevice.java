package com.ralvavan.xml.zave;

/**
 * The device a cinematic was laid out for: its name and screen size in pixels.
 */
public class AFAveDevice {

	public final String name;

	public final int width;

	public final int height;

	/**
	 * The handler gives 0 for a missing width or height and truncates fractions, so "320.7"
	 * becomes 320.
	 */
	public AFAveDevice(String theName, int theWidth, int theHeight) {
		name = theName;
		width = theWidth;
		height = theHeight;
	}
}
