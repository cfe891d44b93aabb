package com.ralvavan.stitch.presentation.fragment.listener;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * The host of a StitchFragment does what tapping a widget does.
 */
public interface StitchDefaultActionListener {

    /**
     * Called with the widget that was tapped; the widget is never null.
     */
    void process(@NonNull StitchWidgetInterface stitchWidgetInterface);
}
