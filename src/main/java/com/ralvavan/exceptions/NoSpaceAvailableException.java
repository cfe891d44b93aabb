package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

/**
 * Thrown when the storage has too little free space for the work, with a message for the user.
 */
public class NoSpaceAvailableException extends Exception {

    public NoSpaceAvailableException(Context context) {
        // The message is resolved in the context's locale when thrown, ready to show.
        super(context.getString(R.string.afutils_no_space_available));
    }
}
