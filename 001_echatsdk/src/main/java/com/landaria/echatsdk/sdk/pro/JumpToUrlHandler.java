/*
 * Bridge handler for jumpToUrl: loads the string the page sends into the same AgentWeb through its
 * URL loader, does nothing for null or empty data or when agentWeb is null, and always returns
 * null.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;

public class JumpToUrlHandler extends BaseBridge {
    public static final String FUNCTION_NAME = "jumpToUrl";

    public JumpToUrlHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        if (agentWeb != null) {
            agentWeb.getUrlLoader().loadUrl(data);
        }

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

}
