/*
 * Bridge handler that shows or hides the chat screen's close button from a numeric string message:
 * "1" hides it, any other number shows it, and an empty message changes nothing. The hosting
 * activity must be a ChatActivity for the cast to succeed. It always returns null.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.ui.chat.ChatActivity;

public class ChangeCloseBtnHandler extends BaseBridge {

    public ChangeCloseBtnHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    public static final String FUNCTION_NAME = "changeCloseBtnStatus";

    @Override
    public String handle(String message) {
        if (!TextUtils.isEmpty(message)) {
            boolean silent = Integer.parseInt(message) == 1;
            ((ChatActivity) getActivity()).setCloseVisible(!silent);
        }
        return null;
    }
}
