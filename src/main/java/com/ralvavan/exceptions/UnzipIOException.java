package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

/**
 * Thrown when an archive cannot be extracted for another reason than free space, with a message
 * for the user.
 */
public class UnzipIOException extends IOException {

    public UnzipIOException(Context context) {
        // An IOException, so callers catching IOException handle it with other read errors.
        super(context.getString(R.string.afutils_unzip_io_error));
    }
}
