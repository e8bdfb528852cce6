package com.landaria.echatsdk.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

/**
 * Sets the listeners of a WebView; AgentWeb asks it for the download listener.
 */
public interface WebListenerManager {

    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
