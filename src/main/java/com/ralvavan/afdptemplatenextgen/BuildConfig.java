package com.ralvavan.afdptemplatenextgen;

/**
 * Build settings of the application (the Android build tools would generate this class).
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
}
