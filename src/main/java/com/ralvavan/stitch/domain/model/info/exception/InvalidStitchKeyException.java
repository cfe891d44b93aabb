package com.ralvavan.stitch.domain.model.info.exception;

/**
 * A store front ("stitch") was asked for without a key.
 */
public class InvalidStitchKeyException extends RuntimeException {

    /**
     * Unchecked, so it reaches the caller without a throws clause.
     */
    public InvalidStitchKeyException(String message) {
        super(message);
    }
}
