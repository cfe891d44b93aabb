package com.ralvavan.utils.web.stream.exception;

/**
 * A singleton was asked for before it was initialized.
 */
public class NotInitializedException extends Exception {

    /**
     * A checked exception, so callers of the singleton getters must handle the uninitialized case.
     */
    public NotInitializedException(String message) {
        super(message);
    }
}
