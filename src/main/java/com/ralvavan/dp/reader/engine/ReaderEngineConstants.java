package com.ralvavan.dp.reader.engine;

/**
 * Switches of the reader engine.
 */
public class ReaderEngineConstants {

    /** True to make the engine fail fast on bad input (empty paths, missing files, zero scales). */
    public static boolean DEBUG_MODE = false;
}
