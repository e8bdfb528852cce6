package com.landaria.echatsdk.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings that AgentWeb applies to its WebView when it gets ready.
 */
public interface IAgentWebSettings<T extends WebSettings> {

    IAgentWebSettings toSetting(WebView webView);
}
