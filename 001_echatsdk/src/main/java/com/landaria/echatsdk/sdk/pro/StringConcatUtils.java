package com.landaria.echatsdk.sdk.pro;

/**
 * Joins two texts; a null part is written as "null".
 */
public class StringConcatUtils {

    public static String concat(String first, String second) {
        return new StringBuilder().append(first).append(second).toString();
    }
}
