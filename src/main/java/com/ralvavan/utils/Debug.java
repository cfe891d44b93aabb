package com.ralvavan.utils;

/**
 * Switch for the debug logs of the utilities.
 */
public class Debug {
    /**
     * Not final, so it can be switched on at run time; off by default.
     */
    public static boolean LOGENABLED = false;
}
