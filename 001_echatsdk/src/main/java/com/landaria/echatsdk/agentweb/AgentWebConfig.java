package com.landaria.echatsdk.agentweb;

import android.webkit.WebView;

/**
 * Debug switch of the WebView wrapper. Once on, page contents can be inspected from a desktop
 * browser and the settings report a wrong host by throwing.
 */
public class AgentWebConfig {

    public static volatile boolean debug = false;

    public static void debug() {
        debug = true;
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static boolean isDebug() {
        return debug;
    }
}
