/*
 * Bridge for pages outside chat: the shared handlers plus media upload built with 2 instead of the
 * chat bridge's 1.
 */
package com.landaria.echatsdk.ui.common;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.sdk.pro.UploadMediaHandler;

public class NoChatJavaScriptBridge extends AbstractJavaScriptBridge {
    @Override
    public String getLogTag() {
        return "EChat_NoChat";
    }

    public NoChatJavaScriptBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
        handlers.put("uploadMedia", new UploadMediaHandler(activity, agentWeb, 2));
    }
}
