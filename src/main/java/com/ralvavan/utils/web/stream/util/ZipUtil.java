package com.ralvavan.utils.web.stream.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the zip header reader.
 */
public class ZipUtil {

    public static boolean isStringNotNullAndNotEmpty(String s) {
        // Whitespace-only text counts as empty here, unlike StringUtils.isNullOrEmpty.
        return s != null && s.trim().length() > 0;
    }

    /**
     * Entry names are UTF-8 when bit 11 of the general purpose flag is set, IBM 437 otherwise
     * (APPNOTE appendix D); the platform charset stands in where IBM 437 is not available.
     */
    public static String decodeFileName(byte[] data, boolean isUTF8) {
        if (isUTF8) {
            return new String(data, StandardCharsets.UTF_8);
        }
        // Checked on each call. On a platform without IBM437, the same bytes can decode to
        // different names.
        Charset charset = Charset.isSupported("IBM437") ? Charset.forName("IBM437") : Charset.defaultCharset();
        return new String(data, charset);
    }
}
