package com.ralvavan.xml.screen;

/**
 * A page as the player frames it: its size in pixels at zoom 1.
 */
public interface AvePage {

	/**
	 * Scene bounds are fractions of these sizes, so a 0 here makes them infinite or NaN.
	 */
	float getWidth();

	float getHeight();
}
