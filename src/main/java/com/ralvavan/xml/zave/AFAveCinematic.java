package com.ralvavan.xml.zave;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

/**
 * Represents the entire cinematic. It is made of an array of scenes AFAveScene *scene grouped by pages
 */
public class AFAveCinematic {

	/** The comic id. */
	private String comicID;

	/** The device. */
	private AFAveDevice device;

	// / Vector of pages making the cinematic. Don't access the array directly, use instead the
	// method pageAtIndex:(int)pageIndex
	/** The pages. */
	private Vector<AFAvePage> pages;

	// / Vector of articles making the cinematic
	/** The articles. */
	private Vector<AFAveArticle> articles;

	// / Scene transitions of type "in", keyed by target
	/** The appear transitions. */
	private Dictionary<String, AFAveSceneTransition> appearTransitions;

	/** The disappear transitions. */
	private Dictionary<String, AFAveSceneTransition> disappearTransitions;

	/** The transition groups, keyed by targets. */
	private Dictionary<String, AFAveSceneTransitionGroup> transitionGroups;

	/** The Constant AFAVE_IMAGE_SHOT. */
	public static final int AFAVE_IMAGE_SHOT = 600;

	/** The Constant AFAVE_TEXT_SHOT. */
	public static final int AFAVE_TEXT_SHOT = 601;

	/** The Constant AFAVE_COMIC_READER. */
	public static final int AFAVE_COMIC_READER = 710;

	/** The Constant AFAVE_TEXT_READER. */
	public static final int AFAVE_TEXT_READER = 711;

	/**
	 * Instantiates a new aF ave cinematic.
	 * 
	 * @param theComicID
	 *            the the comic id
	 * @param theDevice
	 *            the the device
	 */
	public AFAveCinematic(String theComicID, AFAveDevice theDevice)
	{

		comicID = theComicID;
		device = theDevice;

		pages = new Vector<AFAvePage>();
		articles = new Vector<AFAveArticle>();

		appearTransitions = new Hashtable<String, AFAveSceneTransition>();
		disappearTransitions = new Hashtable<String, AFAveSceneTransition>();
		transitionGroups = new Hashtable<String, AFAveSceneTransitionGroup>();
	}

	/**
	 * Gets the comic id.
	 * 
	 * @return the comic id
	 */
	public String getComicID() {
		return comicID;
	}

	/**
	 * Gets the device.
	 * 
	 * @return the device
	 */
	public AFAveDevice getDevice() {
		return device;
	}

	/**
	 * Sets the device.
	 * 
	 * @param theDevice
	 *            the new device
	 */
	public void setDevice(AFAveDevice theDevice) {
		device = theDevice;
	}

	// / The count of pages in the cinematic
	/**
	 * Page count.
	 * 
	 * @return the int
	 */
	public int pageCount() {
		return pages.size();
	}

	// / Return the AFAvePage object of (int)pageIndex
	/**
	 * Page at index.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @return the aF ave page
	 */
	public AFAvePage pageAtIndex(int pageIndex)

	{
		AFAvePage newPage = null;

		// Returns null for an out-of-range index.
		if (pageIndex < pageCount() && pageIndex >= 0)

		{

			// An empty page is skipped only once. If the next page is also empty it is returned
			// anyway, and a last empty page yields null.
			if (pages.get(pageIndex).sceneCount() == 0) // Page without scenes: use the next one
				pageIndex = pageIndex + 1;

			if (pageIndex < pageCount() && pageIndex >= 0)
				newPage = pages.get(pageIndex);

		}
		return newPage;
	}

	// / Add a single object to the array
	/**
	 * Adds the page.
	 * 
	 * @param page
	 *            the page
	 */
	public void addPage(AFAvePage page) {
		pages.add(page);
	}

	/**
	 * Pages.
	 * 
	 * @return a copy of the pages, or null if there are none
	 */
	public Vector<AFAvePage> pages() {
		if (pages.isEmpty()) {

			return null;
		} else

		{
			// Returns a shallow copy, so adding or removing pages through it does not touch the
			// cinematic. The AFAvePage objects are shared.
			return new Vector<AFAvePage>(pages);
		}
	}

	// / Number of scenes in cinematic
	/**
	 * Gets the scene count.
	 * 
	 * @return the scene count
	 */
	public int getSceneCount()

	{
		int count = 0;

		for (int i = 0; i < pages.size(); i++) {
			count += pages.get(i).sceneCount();
		}

		return count;
	}

	// / Get all scenes
	/**
	 * Gets the scenes.
	 * 
	 * @return the scenes
	 */
	public Vector<AFAveScene> getScenes()

	{
		Vector<AFAveScene> sf = new Vector<AFAveScene>();

		for (int i = 0; i < pages.size(); i++) {
			sf.addAll(pages.get(i).scenes());
		}

		return sf;
	}

	// / Return scene with matching id string
	/**
	 * Gets the scene for id.
	 * 
	 * @param ss
	 *            the ss
	 * @return the scene for id
	 */
	public AFAveScene getSceneForID(String ss)

	{
		Vector<AFAveScene> vs = getScenes();

		AFAveScene sc = null;
		int i, ls;
		ls = vs.size();

		i = 0;
		while (sc == null && i < ls) {
			// Returns the first scene whose id matches. A null id on any scene checked before the
			// match throws.
			if (vs.get(i).getSceneId().equals(ss)) {

				sc = vs.get(i);
			}
			i++;
		}

		return (sc);
	}

	// / return the first scene in the page with index (int)pageIndex or null
	/**
	 * First scene in page at index.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @return the aF ave scene
	 */
	public AFAveScene firstSceneInPageAtIndex(int pageIndex) {
		AFAveScene scene = null;

		AFAvePage page = this.pageAtIndex(pageIndex);
		if (page != null)
			scene = page.firstScene();

		return scene;
	}

	/**
	 * Scene for page scene index.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @param sceneIndex
	 *            the scene index
	 * @return the aF ave scene
	 */
	public AFAveScene sceneForPageSceneIndex(int pageIndex, int sceneIndex) {
		AFAveScene scene = null;
		AFAvePage page = this.pageAtIndex(pageIndex);
		if (page != null && page.sceneCount() > sceneIndex)
			scene = page.sceneAtIndex(sceneIndex);
		else {

			if (page != null && page.sceneCount() <= sceneIndex && (this.pageAtIndex(pageIndex + 1) != null)) {
				// A scene index past this page's count spills into the next page. For example,
				// page 0 with 3 scenes and sceneIndex 4 asks page 1 for index 1.
				scene = this.sceneForPageSceneIndex(pageIndex + 1, sceneIndex - page.sceneCount());
			}

		}
		return scene;
	}

	/**
	 * Real page for page scene index.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @param sceneIndex
	 *            the scene index
	 * @return the int
	 */
	public int realPageForPageSceneIndex(int pageIndex, int sceneIndex) {
		AFAvePage page = this.pageAtIndex(pageIndex);
		// pageIndex must resolve to a page, because page is dereferenced without a null check.
		if (page.sceneCount() <= sceneIndex && (this.pageAtIndex(pageIndex + 1) != null)) {
			return this.realPageForPageSceneIndex(pageIndex + 1, sceneIndex - page.sceneCount());
		}

		return pageIndex;

	}

	// / return the first scene (count starting at 0) index of the page with index (int)pageIndex or
	// -1
	/**
	 * Index of first scene in page at index.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @return the int
	 */
	public int indexOfFirstSceneInPageAtIndex(int pageIndex) {
		int index = -1;

		// Sums scene counts of the preceding pages. For counts 2, 3 and 4, page 2 starts at 5. A
		// negative pageIndex gives 0.
		if (pageIndex < pages.size()) {
			index = 0;
			for (int i = 0; i < pageIndex; i++) {
				index += pages.get(i).sceneCount();
			}
		}

		return index;
	}

	/**
	 * Index of last scene in page at index.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @return the int
	 */
	public int indexOfLastSceneInPageAtIndex(int pageIndex) {
		int index = -1;
		if (pageIndex < pageCount()) {
			index = 0;
			for (int i = 0; i < pageIndex; i++) {
				index += pages.get(i).sceneCount();
			}

			// pageAtIndex may return the following page when this one is empty, so its scene count
			// is what gets added.
			AFAvePage page = this.pageAtIndex(pageIndex);
			if (page != null)
				index += (page.sceneCount() - 1);
		}

		return index;
	}

	// / return the couple (scene index in page, page index) of the scene with the given id
	/**
	 * Page scene position.
	 * 
	 * @param sceneString
	 *            the scene string
	 * @return the int[]
	 */
	public int[] pageScenePosition(String sceneString) {
		int[] position = { 0, 0 };

		Vector<AFAveScene> vs = getScenes();
		int ls = vs.size();
		int sceneIndex = -1;

		int i = 0;
		while (sceneIndex == -1 && i < ls) {
			if (vs.get(i).getSceneId().equals(sceneString)) {
				sceneIndex = i;
			}
			i++;
		}

		// An unknown id is logged and then treated as scene 0, so the result is a valid position,
		// not an error value.
		if (sceneIndex == -1) {
			Log.e("pageScenePosition", "scene index =-1 for id = " + sceneString);
			sceneIndex = 0;
		}

		// position[1] is the page index and position[0] the scene's offset within that page.
		position[1] = referencePageForSceneAtIndex(sceneIndex);

		position[0] = sceneIndex - indexOfFirstSceneInPageAtIndex(position[1]);

		return (position);
	}

	// / return the index of the scene containing the point in the page at index (int)pageIndex,
	// / or else of the scene with the nearest corner
	/**
	 * Index of scene in page at index at position.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @param point
	 *            the point
	 * @return the int
	 */
	public int indexOfSceneInPageAtIndexAtPoint(int pageIndex, Point point) {
		int index = -1;
		if (pageIndex < pages.size()) {
			index = this.indexOfFirstSceneInPageAtIndex(pageIndex);
			int firstSceneIndex = index;
			AFAvePage page = pages.get(pageIndex);
			if (page != null) {
				int count = page.sceneCount();
				float nearestPoint = Float.MAX_VALUE;
				for (int i = 0; i < count; i++) {
					AFAveScene scene = page.sceneAtIndex(i);
					if (scene != null) {
						RectF sceneRect = scene._sceneRect;

						// A scene containing the point wins at once. Otherwise the scene with the
						// nearest corner wins, and ties keep the earlier scene.
						if (sceneRect.contains(point.x, point.y)) {
							index = firstSceneIndex + i;
							break;
						}
						// squared distance from the point to each corner of the scene
						float dist = 0;
						PointF topLeft = new PointF(sceneRect.left, sceneRect.top);
						// Squared distance, with no square root, which is enough for comparing.
						// Corner (10,10) to point (13,14) gives 9+16=25.
						float topLeftDist = (dist = (topLeft.x - point.x)) * dist + (dist = (topLeft.y - point.y)) * dist;
						if (topLeftDist < nearestPoint) {
							index = firstSceneIndex + i;
							nearestPoint = topLeftDist;
						}
						PointF topRight = new PointF(sceneRect.right, sceneRect.top);
						float topRightDist = (dist = (topRight.x - point.x)) * dist + (dist = (topRight.y - point.y)) * dist;
						if (topRightDist < nearestPoint) {
							index = firstSceneIndex + i;
							nearestPoint = topRightDist;
						}
						PointF bottomLeft = new PointF(sceneRect.left, sceneRect.bottom);
						float bottomLeftDist = (dist = (bottomLeft.x - point.x)) * dist + (dist = (bottomLeft.y - point.y)) * dist;
						if (bottomLeftDist < nearestPoint) {
							index = firstSceneIndex + i;
							nearestPoint = bottomLeftDist;
						}
						PointF bottomRight = new PointF(sceneRect.right, sceneRect.bottom);
						float bottomRightDist = (dist = (bottomRight.x - point.x)) * dist + (dist = (bottomRight.y - point.y)) * dist;
						if (bottomRightDist < nearestPoint) {
							index = firstSceneIndex + i;
							nearestPoint = bottomRightDist;
						}

					}
				}
			}
		}
		return index;
	}

	// / index (count starting at 0) of the first scene in the page at index (int)pageIndex or -1
	/**
	 * Index of first scene in reference page.
	 * 
	 * @param pageIndex
	 *            the page index
	 * @return the int
	 */
	public int indexOfFirstSceneInReferencePage(int pageIndex) {
		int index = -1;

		if (pageIndex < pageCount()) {
			index = 0;
			for (int i = 0; i < pageIndex; i++) {
				index += pages.get(i).sceneCount();
			}
		}

		return index;
	}

	// / return the reference page of the scene at index (int)sceneIndex
	/**
	 * Reference page for scene at index.
	 * 
	 * @param sceneIndex
	 *            the scene index
	 * @return the int
	 */
	public int referencePageForSceneAtIndex(int sceneIndex) {
		int pageIndex = 0;
		int sceneCount = getSceneCount();

		// sceneIndex 0 or less maps to page 0. An index above the scene count maps to the last
		// page, and exactly the count returns -1 below.
		if (sceneIndex <= 0) {
			return 0;
		}
		if (sceneIndex > sceneCount) {
			return pages.size() - 1;
		}

		Vector<AFAveScene> vs = getScenes();
		if (sceneIndex >= vs.size())
			return -1;
		AFAveScene scene = vs.get(sceneIndex);
		// The page id's leading integer is taken as the page index. A missing or non-numeric id
		// gives -1.
		String pageRef = scene.getPageId();

		if (pageRef == "" || pageRef == null)
			return -1;

		Scanner s = new Scanner(pageRef);
		if (!s.hasNextInt())
			return -1;
		pageIndex = s.nextInt();

		return pageIndex;
	}

	// / return the total number of scene transitions
	/**
	 * Scene transition count.
	 * 
	 * @return the int
	 */
	public int sceneTransitionCount() {
		return appearTransitions.size() + disappearTransitions.size();
	}

	// /Add an in transition to the array
	/**
	 * Adds the appear transition.
	 * 
	 * @param transition
	 *            the transition
	 */
	public void addAppearTransition(AFAveSceneTransition transition) {
		if (transition == null || transition.target == null || transition.target.isEmpty())
			return;
		// A second transition for the same target replaces the first.
		appearTransitions.put(transition.target, transition);
	}

	// /Add an out transition to the array
	/**
	 * Adds the disappear transition.
	 * 
	 * @param transition
	 *            the transition
	 */
	public void addDisappearTransition(AFAveSceneTransition transition) {
		if (transition == null || transition.target == null || transition.target.isEmpty())
			return;
		disappearTransitions.put(transition.target, transition);
	}

	// / Return the in transition for the target
	/**
	 * Appear transition for target.
	 * 
	 * @param target
	 *            the target
	 * @return the aF ave scene transition
	 */
	public AFAveSceneTransition appearTransitionForTarget(String target) {
		if (target == "" || target == null)
			return null;

		return appearTransitions.get(target);

	}

	// / Return the out transition for the target
	/**
	 * Disappear transition for target.
	 * 
	 * @param target
	 *            the target
	 * @return the aF ave scene transition
	 */
	public AFAveSceneTransition disappearTransitionForTarget(String target) {
		if (target == "" || target == null)
			return null;

		return disappearTransitions.get(target);

	}

	// / Add a scene transition group
	/**
	 * Adds the transition group.
	 * 
	 * @param group
	 *            the group
	 */
	public void addTransitionGroup(AFAveSceneTransitionGroup group) {
		// Groups are keyed by the whole _targets string, so lookups must pass exactly the same
		// string.
		if (group == null || group._targets == null || group._targets.isEmpty())
			return;

		transitionGroups.put(group._targets, group);
	}

	// / Return the scene transition group for targets:
	/**
	 * Transition group for targets.
	 * 
	 * @param targets
	 *            the targets
	 * @return the aF ave scene transition group
	 */
	public AFAveSceneTransitionGroup transitionGroupForTargets(String targets) {
		if (targets == null || targets == "")
			return null;

		return transitionGroups.get(targets);

	}

	// / return the total scene count for the position i,j (page i, scene j)
	/**
	 * Gets the scene count at.
	 * 
	 * @param i
	 *            the i
	 * @param j
	 *            the j
	 * @return the scene count at
	 */
	public int getSceneCountAt(int i, int j) {
		return indexOfFirstSceneInPageAtIndex(i) + j;
	}

	/**
	 * Gets the articles.
	 * 
	 * @return the articles
	 */
	public Vector<AFAveArticle> getArticles() {
		return articles;
	}

	/**
	 * Adds the article.
	 * 
	 * @param article
	 *            the article
	 */
	public void addArticle(AFAveArticle article) {
		articles.add(article);
	}

	/**
	 * Last article.
	 * 
	 * @return the aF ave article
	 */
	public AFAveArticle lastArticle() {
		// Throws NoSuchElementException when no article has been added.
		return articles.lastElement();
	}

	/**
	 * Gets the article for scene id.
	 * 
	 * @param sceneString
	 *            the scene string
	 * @return the article for scene id
	 */
	public AFAveArticle getArticleForSceneId(String sceneString) {

		AFAveArticle article = null;

		int i = 0, j = 0;

		// Search match
		while (article == null && i < articles.size()) {
			j = 0;
			while (article == null && j < articles.get(i).scenes.size()) {
				if (articles.get(i).scenes.get(j).getSceneId().equals(sceneString)) {
					article = articles.get(i);
				}
				j++;
			}
			i++;
		}

		return article;

	}

	@Override
	public String toString() {

		String s = "cinematic with " + pages.size() + " pages \n";

		s += pages + "\n";

		s += "  appearTransitions \n " + appearTransitions + " \n disappearTransitions \n "
				+ disappearTransitions + " \n   groups \n" + transitionGroups + "";

		return s;
	}

}
