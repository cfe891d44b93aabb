package com.ralvavan.dp.reader.engine.navigation;

/**
 * Steps of a page's content: nothing read, preview shown, elements made, elements running.
 */
public enum ComponentStateType {
    /**
     * preload acts only from Unloaded, and only unload returns a page to Unloaded.
     */
    Unloaded, Preloaded, Loaded, Started
}
