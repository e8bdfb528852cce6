package com.landaria.echatsdk.core.utils;

import android.os.Build;
import android.webkit.WebView;

/**
 * From Android 9 a WebView data directory may be used by one process only, so every process
 * other than the main one gets its own directory suffix before any WebView is created.
 */
public final class FixWebView {

    private FixWebView() {
    }

    public static void fixOtherProcess(String processName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && processName != null) {
            try {
                WebView.setDataDirectorySuffix(processName.replace(':', '_'));
            } catch (IllegalStateException ignored) {
                // A WebView was already created in this process; its directory is fixed.
            }
        }
    }
}
