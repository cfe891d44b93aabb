package com.ralvavan.xml.zave;

import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Navigation in the phone cinematic of the sample comic: pages of 2, 3 and 4 scenes (s1..s9). */
@RunWith(RobolectricTestRunner.class)
public class AFAveCinematicTest {

    private AFAveCinematic _cinematic;

    @Before
    public void setUp() throws Exception {
        _cinematic = AFAveXMLReaderTest.readSample().getComic().get(0).getCinematics().get(0);
    }

    @Test
    public void goesBetweenScenesAndPagesWithinBounds() {
        // Page 2 starts after the 2 + 3 scenes of pages 0 and 1, at index 5.
        assertEquals(5, _cinematic.indexOfFirstSceneInPageAtIndex(2));
        // Page 1 holds indices 2 to 4.
        assertEquals(4, _cinematic.indexOfLastSceneInPageAtIndex(1));
        // a scene index past its page goes on into the next pages
        assertEquals("s5", _cinematic.sceneForPageSceneIndex(0, 4).getSceneId());
        // Scene 4 from page 0 is index 4 overall, which lies on page 1.
        assertEquals(1, _cinematic.realPageForPageSceneIndex(0, 4));
        // s7 is index 6 overall: the second scene (1) of page 2.
        assertArrayEquals(new int[]{1, 2}, _cinematic.pageScenePosition("s7"));
        assertEquals(2, _cinematic.referencePageForSceneAtIndex(6));
        // 5 scenes before page 2, plus 2, gives 7.
        assertEquals(7, _cinematic.getSceneCountAt(2, 2));

        // There are only 3 pages, so index 3 is out of range.
        assertNull(_cinematic.pageAtIndex(3));
        assertNull(_cinematic.firstSceneInPageAtIndex(-1));
        // 5 + 4 = index 9, past s9 at index 8.
        assertNull(_cinematic.sceneForPageSceneIndex(2, 4));
        assertEquals(-1, _cinematic.indexOfFirstSceneInPageAtIndex(3));
    }

    @Test
    public void findsTheSceneAtAPointOrTheNearestOne() {
        // The point lies inside scene index 3 of page 1.
        assertEquals(3, _cinematic.indexOfSceneInPageAtIndexAtPoint(1, new Point(700, 100)));
        // below and left of the page: the bottom left corner of s5 is the nearest
        assertEquals(4, _cinematic.indexOfSceneInPageAtIndexAtPoint(1, new Point(-50, 1600)));
        // A page that does not exist gives -1, not the nearest scene.
        assertEquals(-1, _cinematic.indexOfSceneInPageAtIndexAtPoint(3, new Point(0, 0)));
    }

    @Test
    public void articlesGatherTheirScenesTextAndImages() {
        // The article holding s2 starts at s1 and is followed by s3.
        AFAveArticle article = _cinematic.getArticleForSceneId("s2");
        assertEquals("s1", article.getIdFirstScene());
        assertEquals("s3", article.getIdNextScene());
        assertEquals("fade", article.getEndTransitionType());
        // the colour of the first text shot, opaque
        assertEquals(0xFF00FF00, article.getLongBackgroundColor());
        assertEquals("It was night.", article.getTextContent().get(0).getText());
        // the move shot of s1 shows its scene's picture, then s2's image shot
        assertEquals(2, article.getImages().size());
        assertEquals("p0a.jpg", article.getImages().get(0).getFileName());
        assertEquals(1400, article.getImages().get(0).getHeight());
        assertEquals("moon.png", article.getImages().get(1).getFileName());

        // s6 belongs to the second article, which has its own colour.
        assertEquals(0xFF0000FF, _cinematic.getArticleForSceneId("s6").getLongBackgroundColor());
        // s9 belongs to no article.
        assertNull(_cinematic.getArticleForSceneId("s9"));
    }
}
