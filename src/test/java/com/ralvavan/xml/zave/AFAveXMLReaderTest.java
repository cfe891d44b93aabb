/*
 * Tests AFAveXMLReader on the comic.xml resource and on inline XML byte arrays. readSample, also
 * used by AFAveCinematicTest, reads the resource by its file path. The tests check the comic
 * model, the hasDRM, hasMultiplePhones and isVersion10 flags, and that a drm comic stops reading.
 * They also check that malformed attributes make readXMLByteArray return false and leave
 * readXMLAtPath with no comic.
 */
package com.ralvavan.xml.zave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AFAveXMLReaderTest {

    /** The sample comic of the test resources, read from its file. */
    static AFAveXMLReader readSample() throws Exception {
        AFAveXMLReader reader = new AFAveXMLReader();
        // The resource is found relative to this class's package and turned into a file path,
        // since readXMLAtPath takes a path.
        reader.readXMLAtPath(new File(AFAveXMLReaderTest.class.getResource("comic.xml").toURI()).getPath());
        return reader;
    }

    @Test
    public void readsAComicFileIntoItsModelAndTheReadersState() throws Exception {
        AFAveXMLReader reader = readSample();

        assertEquals(1, reader.getComic().size());
        AFAveComic comic = reader.getComic().get(0);
        // The model dictionary holds the same instance under the key "comic".
        assertSame(comic, reader.getModelObjectDictionary().get("comic"));
        assertFalse(reader.hasDRM);
        assertTrue(reader.hasMultiplePhones);
        assertFalse(reader.isVersion10);
        assertEquals(4, reader.getPages().size());

        assertEquals(2, comic.getCinematics().size());
        AFAveCinematic phone = comic.getCinematics().get(0);
        assertEquals("demo", phone.getComicID());
        assertEquals("phone", phone.getDevice().name);
        assertEquals(3, phone.pageCount());
        assertEquals(9, phone.getSceneCount());
        assertEquals("tablet", comic.getCinematics().get(1).getDevice().name);

        AFAveScene s1 = phone.getSceneForID("s1");
        // A delta of 0 demands an exact match of the width.
        assertEquals(2000, s1.getAbsoluteWidth(), 0);
        AFAveTextShot text = (AFAveTextShot) s1.shots().get(0);
        assertEquals("It was night.", text.getText());
        assertEquals("00FF00", text.getBackgroundColor());
        assertEquals(1000, phone.getSceneForID("s2").getAbsoluteWidth(), 0);

        assertNotNull(phone.appearTransitionForTarget("s1"));
        assertNull(phone.appearTransitionForTarget("s2"));
        assertNotNull(phone.disappearTransitionForTarget("s2"));
        // Targets are given as one string of space-separated scene ids.
        assertNotNull(phone.transitionGroupForTargets("s1 s2"));
        assertEquals(2, phone.getArticles().size());

        // only .xml and .proj files are read
        reader.readXMLAtPath("/sdcard/comic.zave");
        // The count stays 1, so the skipped path neither adds a comic nor clears the existing one.
        assertEquals(1, reader.getComic().size());
    }

    @Test
    public void readsAVersion10ByteArrayWithoutDeviceAndRejectsEmptyTargets() {
        AFAveXMLReader reader = new AFAveXMLReader();
        // The empty target and targets attributes on both transitions and on the group must all be
        // dropped: the transition count is 0 and the group lookup by "" is null.
        String xml = "<comic id='old'><cinematic><page id='0' width='100' height='100'>"
                + "<scene id='a' right='100' bottom='100'/></page>"
                + "<transition type='in' target=''/><transition type='out' target=''/><group targets=''/>"
                + "</cinematic></comic>";

        assertTrue(reader.readXMLByteArray(xml.getBytes(StandardCharsets.UTF_8)));

        assertTrue(reader.isVersion10);
        assertFalse(reader.hasMultiplePhones);
        AFAveCinematic cinematic = reader.getComic().get(0).getCinematics().get(0);
        assertNull(cinematic.getDevice());
        assertEquals("a", cinematic.firstSceneInPageAtIndex(0).getSceneId());
        assertEquals(1, reader.getPages().size());
        assertEquals(0, cinematic.sceneTransitionCount());
        // new String gives an instance distinct from the literal, so the null result cannot depend
        // on string identity.
        assertNull(cinematic.transitionGroupForTargets(new String("")));
    }

    @Test
    public void stopsAtDrmAndFailsOnAFileOutOfForm() throws Exception {
        AFAveXMLReader reader = new AFAveXMLReader();

        // drm='true' makes the read return false, sets hasDRM and keeps no comic.
        assertFalse(reader.readXMLByteArray("<comic id='x' drm='true'><cinematic/></comic>".getBytes()));
        assertTrue(reader.hasDRM);
        assertTrue(reader.getComic().isEmpty());

        // A fresh reader, so the hasDRM set above does not carry over.
        AFAveXMLReader other = new AFAveXMLReader();
        // The three cases are a non-numeric width, a scene with no enclosing page, and an article
        // whose scenes value is "nope".
        assertFalse(other.readXMLByteArray("<comic><cinematic><page id='0' width='wide'/></cinematic></comic>".getBytes()));
        assertFalse(other.readXMLByteArray("<comic><cinematic><scene id='a'/></cinematic></comic>".getBytes()));
        assertFalse(other.readXMLByteArray("<comic><cinematic><article scenes='nope'/></cinematic></comic>".getBytes()));
        // nor read from a file
        File broken = File.createTempFile("comic", ".xml");
        // The temporary file is removed when the JVM exits.
        broken.deleteOnExit();
        Files.write(broken.toPath(), "<comic><cinematic><page id='0' width='wide'/></cinematic></comic>".getBytes(StandardCharsets.UTF_8));
        // readXMLAtPath returns nothing, so the failure is seen through hasDRM and the empty comic
        // list.
        other.readXMLAtPath(broken.getPath());
        assertFalse(other.hasDRM);
        assertTrue(other.getComic().isEmpty());
    }
}
