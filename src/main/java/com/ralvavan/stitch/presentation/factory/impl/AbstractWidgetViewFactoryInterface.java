package com.ralvavan.stitch.presentation.factory.impl;

/**
 * The widget view factory StitchKit registers for an application of its own. Nothing asks for it:
 * the store's screens take their widget views from WidgetFactoryInterface.
 */
public interface AbstractWidgetViewFactoryInterface {
}
