/*
 * Checks AFCameraUtil's camera arithmetic under Robolectric. One part is the camera position
 * centred on a player or element within an 800 x 600 content area and clamped to a 1000 x 1500
 * page. The other is the bounds and zooms of a scene and its shot, read from the comic.xml
 * resource through AFAveXMLReader.
 */
package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.graphics.Rect;

import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAvePage;
import com.ralvavan.xml.zave.AFAveScene;
import com.ralvavan.xml.zave.AFAveSceneShot;
import com.ralvavan.xml.zave.AFAveXMLReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AFCameraUtilTest {

    private static final Rect CONTENT = new Rect(0, 0, 800, 600);
    private static final Rect PAGE = new Rect(0, 0, 1000, 1500);

    @Test
    public void centresThePlayerAndKeepsThePageOnScreen() {
        // Player centre (600, 50) less half the content (400, 300) is (200, -250), and y is
        // clamped to 0. In the next case, centre (1000, 1450) gives (600, 1150), clamped to page
        // size less content size, (200, 900). At zoom 0.5 the page is 500 wide, and (500 - 800) /
        // 2 = -150.
        assertEquals(new Point(200, 0), AFCameraUtil.centerCameraPlayer(new Rect(500, 0, 700, 100), CONTENT, PAGE, 1));
        // past the right edge of the page: the camera stops at it
        assertEquals(new Point(200, 900), AFCameraUtil.centerCameraPlayer(new Rect(900, 1400, 1100, 1500), CONTENT, PAGE, 1));
        // a page narrower than the screen is centred
        assertEquals(-150, AFCameraUtil.centerCameraPlayer(new Rect(500, 0, 700, 100), CONTENT, PAGE, 0.5).x);

        // an element given at zoom 0.5, framed at zoom 1
        Rect player = new Rect(0, 0, 100, 100);
        // The element scaled from zoom 0.5 to 1 is (400, 600, 500, 700), centre (450, 650), and
        // less half the content that gives (50, 350).
        assertEquals(new Point(50, 350), AFCameraUtil.centerCameraPlayer2(player, new Rect(200, 300, 250, 350), CONTENT, PAGE, 1, 0.5f));
        // Scaled, the element is (900, 1400, 1000, 1500) with centre (950, 1450). The resulting
        // (550, 1150) is clamped to (200, 900).
        assertEquals(new Point(200, 900), AFCameraUtil.centerCameraPlayer2(player, new Rect(450, 700, 500, 750), CONTENT, PAGE, 1, 0.5f));
    }

    @Test
    public void framesAndZoomsOnTheScenesAndShotsOfAComic() throws Exception {
        AFAveXMLReader reader = new AFAveXMLReader();
        reader.readXMLAtPath(new File(AFAveXMLReader.class.getResource("comic.xml").toURI()).getPath());
        AFAveCinematic cinematic = reader.getComic().get(0).getCinematics().get(0);
        AFAvePage page = cinematic.pageAtIndex(0);
        AFAveScene scene = cinematic.getSceneForID("s2");
        AFAveSceneShot moon = scene.shots().get(0);

        // At zoom 2 the scene's bounds, 2000 x 1600, are the 1000 x 800 scene doubled.
        assertEquals(new Rect(0, 1400, 2000, 3000), AFCameraUtil.getReelBoundsScene(scene, page, 2));
        Rect shot = AFCameraUtil.getReelBoundsShot(moon, scene, page, 2);
        assertEquals(200, shot.left);
        assertEquals(1600, shot.top, 1); // the fractions of the scene are floats
        assertEquals(new Point(800, 2200), new Point(shot.right, shot.bottom));

        Rect player = new Rect(0, 0, 500, 400);
        // the scene (1000 x 800) is zoomed out to fit; the shot (300 x 300) fits at zoom 1
        assertEquals(0.5f, AFCameraUtil.determineZoomBoundsSceneInScreen(scene, page, player, 1), 0.001);
        assertEquals(1f, AFCameraUtil.determineZoomBoundsShotInScreen(moon, scene, page, player, 1), 0.001);
        // At zoom 2 the expected value is 400 / 300, the player's height over the shot's and the
        // smaller of the two fit ratios. At zoom 1 the expected value is 1.
        assertEquals(400 / 300f, AFCameraUtil.determineZoomBoundsShotInScreen(moon, scene, page, player, 2), 0.01);
    }
}
