package com.ralvavan.tasks;

/**
 * The tasks' log switch: the same LOGENABLED flag as {@link com.ralvavan.utils.Debug}, inherited, so
 * one setting drives both.
 */
public class Debug extends com.ralvavan.utils.Debug {
}
