/*
 * Static string helpers; firstNonNullOrEmpty builds on isNullOrEmpty, so a string of spaces still
 * counts as a value.
 */
package com.ralvavan.utils.types;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return the first value that is neither null nor empty, or null
     */
    public static String firstNonNullOrEmpty(String... values) {
        // A null array, as opposed to null elements, throws NullPointerException here.
        for (String value : values) {
            if (!isNullOrEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    public static String join(Object[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // Null elements are appended as the text null; an empty array yields an empty string.
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
