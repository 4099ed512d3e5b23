/*
 * Two stateless text helpers; unlike isEmpty, normalize accepts no null, since Normalizer throws
 * on it.
 */
package io.smooch.core.utils;

import java.text.Normalizer;

public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Makes a string safe as a file name: accents are dropped and every character other than a
     * letter, digit, dot, dash or underscore becomes an underscore.
     */
    public static String normalize(String value) {
        // NFD splits é into e plus a combining mark that \p{M} strips, so "Café 1.jpg" becomes
        // "Cafe_1.jpg".
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
