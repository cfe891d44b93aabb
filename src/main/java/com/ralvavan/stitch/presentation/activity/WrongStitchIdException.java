/*
 * Unchecked exception for a StitchActivity started without a positive stitch id; its message names
 * the missing extra.
 */
package com.ralvavan.stitch.presentation.activity;

public class WrongStitchIdException extends RuntimeException {
    @Override
    public String getMessage() {
        return "StitchActivity - Stitch Id invalid.\n" +
                "StitchActivity needs a stitch id.\n" +
                "To fix this, add an extra to the intent, with the key STITCH_ID_EXTRA.";
    }
}
