package com.ralvavan.stitch.presentation.entity.interfaces;

import android.content.Context;

/**
 * Does what tapping a widget does (open what the widget refers to).
 */
public interface StitchDefaultActionProcessor {

    /**
     * StitchFragment passes the tap on to its host's StitchDefaultActionListener, if any.
     */
    void execute(Context context, StitchWidgetInterface widget);
}
