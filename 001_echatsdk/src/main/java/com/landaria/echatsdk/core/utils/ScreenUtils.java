package com.landaria.echatsdk.core.utils;

/**
 * Screen facts reported to the server and the logs.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static float getScreenDensity() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenDensity();
    }

    /**
     * Width x height in pixels, e.g. "1080x2340".
     */
    public static String getScreenResolution() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth() + "x"
                + com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }
}
