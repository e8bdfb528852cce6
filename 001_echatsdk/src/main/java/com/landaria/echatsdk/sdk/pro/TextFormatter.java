/*
 * Joins prefix and value; a null value appends "null".
 */
package com.landaria.echatsdk.sdk.pro;

public final class TextFormatter {
    public static String concat(final String prefix, final String value) {
        return new StringBuilder(prefix).append(value).toString();
    }
}
