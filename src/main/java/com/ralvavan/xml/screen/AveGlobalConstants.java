package com.ralvavan.xml.screen;

/**
 * Numeric codes shared across the scene reader. The fields are static but not final, so any code
 * can reassign them at run time.
 */
public class AveGlobalConstants {
	
	// Scene Shot Transition constants
	public static int AveSceneTransitionIn = 0; // Transition is of type "in"
	public static int AveSceneTransitionOut = 1; // Transition is of type "out"
	/**
	 * Appear and disappear reuse the in/out codes, so a switch cannot tell
	 * AveSceneTransitionAppear from AveSceneTransitionIn.
	 */
	public static int AveSceneTransitionAppear = 0; // Same value as "AveSceneTransitionIn"
	public static int AveSceneTransitionDisappear = 1; // Same value as "AveSceneTransitionOut"
	
	// Scene Shot Alignment constants
	public static int AFAveSceneShotAlignmentNone = 100; // Image aligns to page
	public static int AFAveSceneShotAlignmentTop = 101; // Image aligns to top of the page
	public static int AFAveSceneShotAlignmentBottom = 102; // Image aligns to Bottom of the page
	public static int AFAveSceneShotAlignmentLeft = 103; // Image aligns to Left of the page
	public static int AFAveSceneShotAlignmentRight = 104; // Image aligns to Right of the page
	public static int AFAveSceneShotAlignmentMiddle = 105; // Image aligns to Middle of the page
	
	// Scene Shot Transition order
	public static int AveSceneTransitionOrderWith = 301;
	public static int AveSceneTransitionOrderNext = 302;
	public static int AveSceneTransitionOrderPrevious = 303;
	
	// Scene Shot Types
	public static int AveSceneShotParallel = 230;
	public static int AveSceneShotMove = 231;
	public static int AveSceneShotZoom = 232;
	public static int AveSceneShotWait = 233;

	// Easing types
	public static int AveEasingLinear = 1;
	public static int AveEasingOutBounce = 2;
	public static int AveEasingInExpo = 3;
	public static int AveEasingOutExpo = 4;
	public static int AveEasingInOutExpo = 5;
	public static int AveEasingOutElastic = 6;
	public static int AveEasingInQuad = 7;
	public static int AveEasingOutQuad = 8;
	public static int AveEasingInOutQuad = 9;
	public static int AveEasingInSine = 10;
	public static int AveEasingOutSine = 11;
	public static int AveEasingInOutSine = 12;
	/**
	 * Easing codes are not contiguous (13 to 15, 17 to 19 and others are unassigned), so they
	 * cannot index an array or be range-checked as a block.
	 */
	public static int AveEasingOutInSine = 16;
	public static int AveEasingOutInQuad = 20;
	public static int AveEasingInCubic = 21;
	public static int AveEasingOutCubic = 22;
	public static int AveEasingOutInCubic = 23;
	public static int AveEasingInQuart = 24;
	public static int AveEasingOutQuart = 25;
	public static int AveEasingInOutQuart = 26;
	public static int AveEasingOutInQuart = 27;
	public static int AveEasingInQuint = 28;
	public static int AveEasingOutQuint = 29;
	public static int AveEasingInOutQuint = 30;
	public static int AveEasingOutInQuint = 31;
	/**
	 * The Circ and Expo codes are declared out of numeric order. Check for duplicates by value,
	 * not by position, before adding a code.
	 */
	public static int AveEasingInOutCirc = 38;
	public static int AveEasingOutInExpo = 35;
	public static int AveEasingOutCirc = 37;
	public static int AveEasingInCirc = 36;
	public static int AveEasingOutInCirc = 39;
	public static int AveEasingInElastic = 40;
	public static int AveEasingOutInElastic = 43;
	public static int AveEasingInOutElastic = 42;
	public static int AveEasingInBack = 44;
	public static int AveEasingOutBack = 45;
	public static int AveEasingInOutBack = 46;
	public static int AveEasingOutInBack = 47;
	public static int AveEasingInBounce = 48;
	public static int AveEasingInOutBounce = 50;
	public static int AveEasingOutInBounce = 51;
	public static int AveEasingInOutCubic = 63;

}
