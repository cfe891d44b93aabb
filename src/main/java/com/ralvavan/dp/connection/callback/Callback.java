package com.ralvavan.dp.connection.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Answer of a kiosk-server request. The flags tell where the answer comes from: bit 1 = cache,
 * bit 2 = network, 0x10000 = another answer follows, 0x20000 = more to load.
 */
public interface Callback<T> {

    /**
     * error is never null: a success carries ConnectionError.NO_ERROR, so test the error, not
     * data.
     */
    void callback(@Nullable T data, int flags, @NonNull ConnectionError error);
}
