/*
 * Bridge handler for setTitle: passes the string the page sends to ChatActivity.setTitleText when
 * the host activity is a ChatActivity, and does nothing for null or empty data or for any other
 * host. handle() returns null in every case.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.ui.chat.ChatActivity;

public class SetTitleHandler extends BaseBridge {
    public static final String FUNCTION_NAME = "setTitle";

    public SetTitleHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        setTitle(data);
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }


    public final void setTitle(String data) {
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).setTitleText((CharSequence) data);
        }
    }

}
