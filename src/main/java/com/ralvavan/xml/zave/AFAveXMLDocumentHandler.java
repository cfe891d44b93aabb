package com.ralvavan.xml.zave;

import android.graphics.RectF;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the legacy comic XML into one AFAveComic and tells the reader what the parse finds (DRM,
 * several devices, the format version, the pages, the text of the element being read).
 * <p>
 * Form: a {@code comic} (id, version, drm) holds a {@code device} (name, width, height) for each
 * device, each with its {@code cinematic}; version 1.0 files have the cinematic right in the
 * comic. A cinematic holds {@code page}s (id, width, height) of {@code scene}s (id, file, width,
 * height, left, top, right, bottom) of {@code shot}s (kind, left, top, right, bottom; image shots:
 * file, width, height; text shots: color and their text), then {@code transition}s (type, target),
 * {@code group}s (targets) and {@code article}s (scenes, next, end, color). A comic with drm="true"
 * is not read further.
 */
public class AFAveXMLDocumentHandler extends DefaultHandler {

	private AFAveXMLReader _reader;

	private AFAveComic _comic = new AFAveComic();

	private String _comicID;
	private AFAveDevice _device;
	private int _deviceCount;
	private AFAveCinematic _cinematic;
	private AFAveScene _scene;
	private AFAveTextShot _textShot;

	/** @param reader receives the state of the parse */
	public AFAveXMLDocumentHandler(AFAveXMLReader reader) {
		_reader = reader;
	}

	public AFAveComic getComic() {
		return _comic;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The content is reset at every start tag, so for a shot it holds only the text after its
		// last child's start tag, or all its text if it has no children.
		_reader.currentElementContent = "";
		try {
			startModelElement(qName, attributes);
		} catch (RuntimeException e) {
			// a number that is not one, or an element outside its parent
			throw new SAXException("bad <" + qName + ">: " + e, e);
		}
	}

	private void startModelElement(String name, Attributes attributes) throws SAXException {
		if (name.equals("comic")) {
			_comicID = attributes.getValue("id");
			String version = attributes.getValue("version");
			// A comic without a version counts as 1.0.
			_reader.isVersion10 = version == null || version.equals("1.0");
			_reader.modelObjectDictionary.put(name, _comic);
			// hasDRM is set before the throw, so after the aborted parse the reader can tell a DRM
			// zave from a malformed file.
			if ("true".equals(attributes.getValue("drm"))) {
				_reader.hasDRM = true;
				throw new SAXException("zave with DRM: not read");
			}
		} else if (name.equals("device")) {
			// The cast truncates the size: "320.7" gives 320.
			_device = new AFAveDevice(attributes.getValue("name"), (int) number(attributes, "width", 0),
					(int) number(attributes, "height", 0));
			// The counter rises for each device, so the flag is set from the second device on.
			if (++_deviceCount > 1) {
				_reader.hasMultiplePhones = true;
			}
		} else if (name.equals("cinematic")) {
			// The cinematic takes the last device read. In a 1.0 file with no device element, that
			// device is null.
			_cinematic = new AFAveCinematic(_comicID, _device);
			_comic.addCinematic(_cinematic);
		} else if (name.equals("page")) {
			AFAvePage page = new AFAvePage(attributes.getValue("id"), number(attributes, "width", 0),
					number(attributes, "height", 0));
			_cinematic.addPage(page);
			// The reader's page list is made on first use and gathers the pages of every cinematic
			// in the file.
			if (_reader.pages == null) {
				_reader.pages = new Vector<AFAvePage>();
			}
			_reader.pages.add(page);
		} else if (name.equals("scene")) {
			// A scene belongs to the last page read. A scene before any page fails here, and
			// startElement turns that failure into a SAXException.
			AFAvePage page = _reader.pages.lastElement();
			RectF rect = rect(attributes);
			_scene = new AFAveScene(attributes.getValue("id"), page, rect, attributes.getValue("file"),
					number(attributes, "width", rect.width()), number(attributes, "height", rect.height()));
			page.addScene(_scene);
		} else if (name.equals("shot")) {
			// The plain shot is built first, and text and image shots copy its scene and
			// rectangle. Any other kind, or none, stays plain.
			AFAveSceneShot shot = new AFAveSceneShot(_scene, rect(attributes));
			String kind = attributes.getValue("kind");
			if ("text".equals(kind)) {
				String color = attributes.getValue("color");
				// The text shot is remembered so endElement can give it its text. A missing colour
				// becomes "0".
				shot = _textShot = new AFAveTextShot(shot, color == null ? "0" : color);
			} else if ("image".equals(kind)) {
				shot = new AFAveImageShot(shot, attributes.getValue("file"), (int) number(attributes, "width", 0),
						(int) number(attributes, "height", 0));
			}
			_scene.addShot(shot);
		} else if (name.equals("transition")) {
			AFAveSceneTransition transition = new AFAveSceneTransition(attributes.getValue("target"));
			// Any type but "out", including none, counts as an appearance.
			if ("out".equals(attributes.getValue("type"))) {
				_cinematic.addDisappearTransition(transition);
			} else {
				_cinematic.addAppearTransition(transition);
			}
		} else if (name.equals("group")) {
			_cinematic.addTransitionGroup(new AFAveSceneTransitionGroup(attributes.getValue("targets")));
		} else if (name.equals("article")) {
			startArticle(attributes);
		}
	}

	/** An article of scenes already read, named by id. */
	private void startArticle(Attributes attributes) throws SAXException {
		Vector<AFAveScene> scenes = new Vector<AFAveScene>();
		// Ids are split on runs of whitespace after trimming, so " s1  s2 " gives s1 and s2. The
		// scenes must already be read into this cinematic.
		for (String id : attributes.getValue("scenes").trim().split("\\s+")) {
			AFAveScene scene = _cinematic.getSceneForID(id);
			if (scene == null) {
				throw new SAXException("article: no scene " + id);
			}
			scenes.add(scene);
		}
		AFAveArticle article = new AFAveArticle(scenes);
		if (attributes.getValue("next") != null) {
			article.setIdNextScene(attributes.getValue("next"));
		}
		if (attributes.getValue("end") != null) {
			article.setEndTransitionType(attributes.getValue("end"));
		}
		if (attributes.getValue("color") != null) {
			article.setBackgroundColor(attributes.getValue("color"));
		}
		_cinematic.addArticle(article);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one text in several chunks, so they are appended.
		_reader.currentElementContent += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Only a text shot takes the content, and clearing it keeps a later shot's end tag from
		// overwriting that text.
		if (qName.equals("shot") && _textShot != null) {
			_textShot.setText(_reader.currentElementContent.trim());
			_textShot = null;
		}
	}

	private static RectF rect(Attributes attributes) {
		// A missing edge counts as 0.
		return new RectF(number(attributes, "left", 0), number(attributes, "top", 0), number(attributes, "right", 0),
				number(attributes, "bottom", 0));
	}

	private static float number(Attributes attributes, String name, float byDefault) {
		String value = attributes.getValue(name);
		// A value that is not a number throws NumberFormatException, which startElement reports as
		// a SAXException naming the element.
		return value == null ? byDefault : Float.parseFloat(value);
	}
}
