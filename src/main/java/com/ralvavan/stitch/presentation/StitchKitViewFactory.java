package com.ralvavan.stitch.presentation;

import com.ralvavan.stitch.presentation.factory.impl.AbstractWidgetViewFactoryInterface;

/**
 * StitchKit's widget view factory (see AbstractWidgetViewFactoryInterface).
 */
public class StitchKitViewFactory implements AbstractWidgetViewFactoryInterface {
}
