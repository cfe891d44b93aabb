package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

public class AFCameraUtil {

	/**
	 * Returns the camera offset that centres the player rectangle in the content area, then clamps
	 * it so a page wider or taller than the screen stays inside the view; a smaller page is
	 * centred instead.
	 */
	public static Point centerCameraPlayer(Rect player, Rect content, Rect currentPage, double zoom) {

		// on calcul la décalage entre le haut gauche de la page camera et le 0.0 global
		int deltaX, deltaY;

		// Offset of the player's top-left once the player is centred in the content, e.g.
		// player.left 500, content 800 wide, player 200 wide gives 500 - 300 = 200.
		deltaX = player.left - (content.width() - player.width()) / 2;  // on ajoute le decallage 
		deltaY = player.top - (content.height() - player.height()) / 2; // on ajoute le decallage



		if ((currentPage.width() * zoom) > content.width()) { // si la page est plus grande que l'écran				
			if (deltaX < content.left) { // le garde sur le coin haute gauche
				deltaX = content.left;
			} else if (-deltaX + (currentPage.width() * zoom) < content.left + content.width()) { // garde sur le coin bas droit
				deltaX = (int) (currentPage.width() * zoom - content.width());
			}
		} else { // l'ecran est plus grand que la page
			// Page narrower than the screen gives a negative offset, e.g. content 800 and page 600
			// at zoom 1 gives -100, centring the page.
			deltaX = (int) -((content.width() - (currentPage.width() * zoom)) / 2.0);
		}

		if ((currentPage.height() * zoom) > content.height()) { // si la page est plus grande que l'écran				
			if (deltaY < content.top) { // le garde sur le coin haute gauche
				deltaY = content.top;
			} else if (-deltaY + (currentPage.height() * zoom) < content.top + content.height()) { // garde sur le coin bas droit
				deltaY = (int) (currentPage.height() * zoom - content.height());
			}
		} else { // l'ecran est plus grand que la page
			deltaY = (int) -(((content.height()) - (currentPage.height() * zoom)) / 2.0);
		}

		return new Point(deltaX, deltaY);
	}

	/**
	 * Like centerCameraPlayer, but frames the element rectangle, rescaled from zoomMin to zoom,
	 * and clamps against the page edges; each axis is handled the same way.
	 */
	public static Point centerCameraPlayer2(Rect player, Rect elm, Rect content, Rect currentPage, double zoom, float zoomMin) {


		int f1, f2;
		int x, y;

		// start from the player offset, centered in the content
		x = player.left - (content.width() - player.width()) / 2;
		y = player.top - (content.height() - player.height()) / 2;

		// elm is given at zoomMin scale; dividing by zoomMin and multiplying by zoom maps it to
		// the current zoom, e.g. left 100 at zoomMin 0.5 and zoom 2 gives 400.
		Rect playerAndElem = new Rect((int)(((elm.left/zoomMin) * zoom)), (int)((elm.top/zoomMin)* zoom), (int)((elm.right/zoomMin)* zoom) , (int)((elm.bottom/zoomMin)* zoom));

		if (playerAndElem.width() < content.width()) {
			x = playerAndElem.left - (content.width() - playerAndElem.width()) / 2;
		} else {
			// go to anchor
			f1 = playerAndElem.left - x;
			// f1 and f2 are the gaps between the view's left and right edges and the element's;
			// opposite signs mean only one element edge is off-screen, so the view snaps to that
			// edge.
			f2 = (x + content.width()) - (playerAndElem.left + playerAndElem.width());
			if (f1 > 0 && f2 < 0) {
				x = playerAndElem.left;
			} else if (f1 < 0 && f2 > 0) {
				x = playerAndElem.left + playerAndElem.width() - content.width();
			}
		}

		// A negative offset falls back to the element's left edge rather than 0, so this is not a
		// plain clamp to the page.
		if (x < 0) {
			x = playerAndElem.left;
		}

		// the player is out of the screen
		if (x + content.width() > ((currentPage.width() * zoom))) {
			// Applied last, so the right page edge wins over the left-edge fallback above when the
			// page is narrower than the content.
			x = (int) (((currentPage.width() * zoom)) - content.width());
		}

		if (playerAndElem.height() < content.height()) {
			y = playerAndElem.top - (content.height() - playerAndElem.height()) / 2;
		} else {
			// go to anchor

			f1 = playerAndElem.top - y;
			f2 = (y + content.height()) - (playerAndElem.top + playerAndElem.height());

			if (f1 > 0 && f2 < 0) {
				y = playerAndElem.top;
			} else if (f1 < 0 && f2 > 0) {
				y = playerAndElem.top + playerAndElem.height() - content.height();
			}
		}

		// the y position is above the screen
		if (y < 0) {
			y = playerAndElem.top;
		}

		// the player is out of the screen
		if (y + content.height() > ((currentPage.height() * zoom))) {
			y = (int) (((currentPage.height() * zoom)) - content.height());
		}

		return new Point(x, y);
	}

	/**
	 * Scene bounds are fractions of the page; multiplying by page size and zoom gives pixels, e.g.
	 * left 0.25 on a 1000-wide page at zoom 2 gives 500.
	 */
	public static Rect getReelBoundsScene(AveScene scene, AvePage reel, double zoom) {
		Rect geometry = new Rect();

		RectF sceneGeometry = scene.getSceneBounds();

		geometry.left = (int) (sceneGeometry.left * reel.getWidth() * zoom);
		geometry.top = (int) (sceneGeometry.top * reel.getHeight() * zoom);
		geometry.right = (int) (sceneGeometry.right * reel.getWidth() * zoom);
		geometry.bottom = (int) (sceneGeometry.bottom * reel.getHeight() * zoom);

		return geometry;
	}

	public static Rect getReelBoundsShot(AveShot shot, AveScene scene, AvePage reel, double zoom) {
		Rect geometry = new Rect();

		RectF sceneGeometry = scene.getSceneBounds();
		RectF shotGeometry = shot.getShotBounds();

		// Shot bounds are fractions of the scene, so they are scaled by scene width and offset by
		// the scene origin before page scaling.
		geometry.left = (int) ((sceneGeometry.left + shotGeometry.left * sceneGeometry.width())
				* reel.getWidth() * zoom);
		geometry.top = (int) ((sceneGeometry.top + shotGeometry.top * sceneGeometry.height())
				* reel.getHeight() * zoom);
		geometry.right = (int) ((sceneGeometry.left + shotGeometry.right * sceneGeometry.width())
				* reel.getWidth() * zoom);
		geometry.bottom = (int) ((sceneGeometry.top + shotGeometry.bottom * sceneGeometry.height())
				* reel.getHeight() * zoom);

		return geometry;
	}

	public static float determineZoomBoundsSceneInScreen(AveScene scene, AvePage reel, Rect playerRect, float currentZoom) {
		// Zoom 1 gives unzoomed page pixels, which determineZoomBoundsInScreen compares with the
		// player size.
		Rect reelBoundsForScene = getReelBoundsScene(scene, reel, 1);
		return determineZoomBoundsInScreen(reelBoundsForScene, playerRect, currentZoom);
	}

	public static float determineZoomBoundsShotInScreen(AveShot shot, AveScene scene, AvePage reel, Rect playerRect, float currentZoom) {
		Rect reelBoundsForShot = getReelBoundsShot(shot, scene, reel, 1);
		return determineZoomBoundsInScreen(reelBoundsForShot, playerRect, currentZoom);
	}

	private static float determineZoomBoundsInScreen(Rect reelBounds, Rect playerRect, float currentZoom) {
		float boundsZoom = currentZoom;

		// The fit zoom is computed only when the bounds overflow the player or the current zoom is
		// above 1; otherwise currentZoom is kept.
		if (reelBounds.width() > playerRect.width() || reelBounds.height() > playerRect.height() || currentZoom > 1) {

			// An empty bounds width or height gives an infinite ratio in float division, which the
			// min and the cap below reduce to a finite value.
			float zoomWidth = (float) playerRect.width() / reelBounds.width();
			float zoomHeight = (float) playerRect.height() / reelBounds.height();

			boundsZoom = zoomWidth > zoomHeight ? zoomHeight : zoomWidth;

		}

		// The result is never above currentZoom, so this can only zoom out or keep the zoom.
		return boundsZoom > currentZoom ? currentZoom : boundsZoom;
	}

}
