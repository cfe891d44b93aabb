/*
 * One lazily made shared instance maps the app's priorities to Android log levels and prints each
 * message with Log.println, appending the stack trace when a throwable is given.
 */
package com.ralvavan.utils;

import android.util.Log;

/**
 * The app's logger: writes to the Android log with the priority given.
 */
public class Logger implements LoggerInterface {

    private static Logger sInstance;

    public static synchronized Logger getInstance() {
        if (sInstance == null) {
            sInstance = new Logger();
        }
        return sInstance;
    }

    @Override
    public void log(Priority priority, String tag, String message) {
        log(priority, tag, message, null);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable) {
        int level;
        switch (priority) {
            case VERBOSE: level = Log.VERBOSE; break;
            case DEBUG: level = Log.DEBUG; break;
            case INFO: level = Log.INFO; break;
            case WARN: level = Log.WARN; break;
            // ERROR and any other priority are logged as errors.
            default: level = Log.ERROR; break;
        }
        // A null message prints as the text null either way.
        Log.println(level, tag, throwable == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(throwable));
    }
}
