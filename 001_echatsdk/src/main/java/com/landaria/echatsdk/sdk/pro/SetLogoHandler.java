/*
 * Bridge handler for setLogo. When hosted in ChatActivity, it shows the page's value as the chat
 * subtitle text; in any other activity the call does nothing. It always returns null.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.ui.chat.ChatActivity;

public class SetLogoHandler extends BaseBridge {

    public static final String FUNCTION_NAME = "setLogo";

    public SetLogoHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(final String value) {

        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).setSubtitleText(value);
        }

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }
}
