/*
 * Reads the language codes and the default language from an XML resource loaded through the
 * context's class loader. loadConfigurationFromFile clears the list and then walks the pull
 * parser's events. The default comes from the attribute of the languages element, and each
 * language element's code attribute is appended in document order. Errors are logged rather than
 * thrown.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import android.content.Context;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The languages the application is offered in, read from its settings file on the classpath:
 * {@code <languages default="en"><language code="en"/>...</languages>}.
 */
public class LanguagesManager {

    private static final String TAG = "LanguagesManager";

    private final Context _context;

    /**
     * Filled only by loadConfigurationFromFile and cleared at the start of each load.
     */
    private final List<String> _languages = new ArrayList<>();

    /**
     * Not cleared with the list: a missing file, or one with no languages element, keeps the value
     * from the previous load.
     */
    private String _defaultLanguage;

    public LanguagesManager(Context context) {
        _context = context;
    }

    /**
     * Reads the languages; a missing or broken file leaves the list empty.
     *
     * @param path classpath location of the settings file
     */
    public void loadConfigurationFromFile(String path) {
        // Cleared before the resource is opened, so a missing file leaves the list empty.
        _languages.clear();
        InputStream in = _context.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            Logger.getInstance().log(LoggerInterface.Priority.WARN, TAG, "No language settings at " + path);
            return;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            // Only START_TAG events are acted on; every other event is skipped until END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("languages".equals(parser.getName())) {
                    _defaultLanguage = parser.getAttributeValue(null, "default");
                } else if ("language".equals(parser.getName())) {
                    // A language element without a code attribute adds null, and duplicate codes
                    // are all kept.
                    _languages.add(parser.getAttributeValue(null, "code"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Codes added before the error stay in the list.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Unreadable language settings " + path, e);
        } finally {
            // The stream is closed whether parsing succeeded or failed, and an error while closing
            // is ignored.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
