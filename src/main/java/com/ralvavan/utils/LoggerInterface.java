package com.ralvavan.utils;

/**
 * Where the app's log lines go.
 */
public interface LoggerInterface {

    /**
     * From lowest to highest; Logger maps each one to the Android log level of the same name.
     */
    enum Priority {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    void log(Priority priority, String tag, String message);

    void log(Priority priority, String tag, String message, Throwable throwable);
}
