/*
 * Groups two option enums for cover urls, scale type and format, whose toString gives lowercase
 * text rather than the constant name. The private constructor stops the class itself from being
 * instantiated.
 */
package com.ralvavan.stitch.domain.model.service;

import android.support.annotation.NonNull;

public final class Kyashu {

    private Kyashu() {
    }

    public enum ScaleType {
        FIT("fit"),
        FILL("fill");

        private final String _text;

        ScaleType(String text) {
            _text = text;
        }

        /**
         * Compares the text with each value's toString, ignoring case, so "FIT" and "fit" both
         * give FIT; any other text, such as "fitted", throws IllegalArgumentException.
         */
        public static ScaleType parse(@NonNull String text) {
            for (ScaleType value : values()) {
                if (value.toString().equalsIgnoreCase(text)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Can't parse ScaleType");
        }

        @Override
        public String toString() {
            return _text;
        }
    }

    public enum Format {
        PNG("png"),
        JPG("jpg"),
        ORIGINAL("");

        private final String _text;

        Format(String text) {
            _text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    }
}
