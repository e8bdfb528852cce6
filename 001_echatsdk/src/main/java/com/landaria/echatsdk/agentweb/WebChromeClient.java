package com.landaria.echatsdk.agentweb;

import android.webkit.WebView;

/**
 * Chrome client of an AgentWeb page: it moves the progress bar (when AgentWeb has one).
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    /**
     * Set by the AgentWeb that uses this client.
     */
    public AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.setProgress(newProgress);
        }
    }
}
