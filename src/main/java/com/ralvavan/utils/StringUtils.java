package com.ralvavan.utils;

/**
 * The string helpers under the name that the connection code imports.
 */
public class StringUtils extends com.ralvavan.utils.types.StringUtils {
}
