package com.ralvavan.stitch.presentation.factory.interfaces;

/**
 * Makes the views of the store's widgets.
 */
public interface WidgetFactoryInterface {
}
