package com.ralvavan.xml.zave;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class AFAveXMLReader .
 */
public class AFAveXMLReader {

	/** currentElementContent: content of an element that has not to be parsed. */
	public String currentElementContent;

	/** hasDRM: used by the parser to stop reading a zave with DRM. */
	public boolean hasDRM = false;
	/** modelObjectDictionary: correspondence between node names and objects. */
	public Dictionary<String, AFAveComic> modelObjectDictionary = new Hashtable<String, AFAveComic>();

	// / Indicate we have the comic object as a top level object
	/** The comic. */
	public Vector<AFAveComic> comic = null;

	// / Used to add scenes to the current page
	/** The pages. */
	public Vector<AFAvePage> pages = null;

	// / Permits us to know if an updated device is needed in the cinematic
	/** The has multiple phones. */
	public Boolean hasMultiplePhones = false;

	// / If true, zave reader is done to parse old format
	/** The is version10. */
	public Boolean isVersion10 = true;

	/**
	 * Constructor.
	 */
	public AFAveXMLReader() {

		comic = new Vector<AFAveComic>();

	}

	/**
	 * Gets the comic.
	 * 
	 * @return the comic
	 */
	public Vector<AFAveComic> getComic() {
		return this.comic;
	}

	/**
	 * Sets the comic.
	 * 
	 * @param comicA
	 *            the new comic
	 */
	public void setComic(Vector<AFAveComic> comicA) {
		this.comic = comicA;
	}

	/**
	 * Gets the pages.
	 * 
	 * @return the pages
	 */
	public Vector<AFAvePage> getPages() {
		return this.pages;
	}

	/**
	 * Sets the pages.
	 * 
	 * @param pagesA
	 *            the new pages
	 */
	public void setPages(Vector<AFAvePage> pagesA) {
		this.pages = pagesA;
	}

	/**
	 * Gets the model object dictionary.
	 * 
	 * @return the model object dictionary
	 */
	public Dictionary<String, ?> getModelObjectDictionary() {
		return modelObjectDictionary;
	}

	/**
	 * Sets the current model object.
	 * 
	 * @param modelObject
	 *            the modelObjectDictionnary
	 */
	public void setCurrentModelObject(Dictionary<String, AFAveComic> modelObject) {
		this.modelObjectDictionary = modelObject;
	}

	/**
	 * Gets the current element content.
	 * 
	 * @return the current element content
	 */
	public String getCurrentElementContent() {
		return currentElementContent;
	}

	/**
	 * Sets the current element content.
	 * 
	 * @param currentElem
	 *            the current elem
	 */
	public void setCurrentElementContent(String currentElem) {
		this.currentElementContent = currentElem;
	}

	/**
	 * readXMLAtPath: launch the parsing.
	 * 
	 * @param thePath
	 *            : path of the future zave
	 */
	public void readXMLAtPath(String thePath)

	{

		String fileExtension = "";

		int dot;

		// read the file extension, accepting only "xml" and "proj"
		dot = thePath.lastIndexOf('.');
		// The dot must be neither the first nor the last character, so ".xml" and "file." both
		// give no extension.
		if (dot > 0 && dot < (thePath.length() - 1)) {
			fileExtension = thePath.substring(dot + 1).toLowerCase();
		}

		if (!fileExtension.equals("xml") && !fileExtension.equals("proj")) {
			Log.e("AveXmlReader", "error : wrong extension");
			return;
		}

		DefaultHandler handler;
		File fichier;

		fichier = new File(thePath);

		if (!fichier.exists()) {
			Log.e("AveXmlReader", "File doesn't exist!");
			return;
		}

		handler = new AFAveXMLDocumentHandler(this);

		// SAXParserFactory, who implements the class SAXParser and parses the file

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		} catch (SAXException e) {
			e.printStackTrace();
			return;
		}
		try {
			saxParser.parse(fichier, handler);
		} catch (NullPointerException nullpointerexception) {
			nullpointerexception.printStackTrace();
			return;
		} catch (SAXException s) {
			s.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// Runs only after a parse without exceptions, so a failed parse adds no comic.
		comic.add(((AFAveXMLDocumentHandler) handler).getComic());

	}

	/**
	 * read an xml from a byte array.
	 * 
	 * @param bits
	 *            the xml data
	 * @return true if xml is correct
	 */
	public boolean readXMLByteArray(byte[] bits)

	{

		if (bits == null) {
			return false;
		}

		ByteArrayInputStream inputStream;

		try {
			inputStream = new ByteArrayInputStream(bits);
		} catch (Exception e) {
			return false;
		}

		// Each byte-array read starts a new pages vector, and earlier pages are dropped.
		if (this.pages != null) {
			pages = null;
		}
		this.pages = new Vector<AFAvePage>();

		DefaultHandler handler;

		handler = new AFAveXMLDocumentHandler(this);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			return false;
		} catch (SAXException e1) {
			e1.printStackTrace();
			return false;
		}

		if (inputStream == null) {
			return false;
		}

		try {

			saxParser.parse(inputStream, handler);

		} catch (NullPointerException nullpointererror) {
			nullpointererror.printStackTrace();
			return false;
		} catch (SAXException saxerror) {
			saxerror.printStackTrace();
			return false;
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Runs only after a parse without exceptions, so true means the comic was added.
		comic.add(((AFAveXMLDocumentHandler) handler).getComic());

		return true;
	}
}
