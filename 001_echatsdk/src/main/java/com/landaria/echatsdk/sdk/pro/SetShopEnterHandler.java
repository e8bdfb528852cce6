/*
 * Bridge handler for setShopEnter that reads imageUrl and openUrl from the page's JSON and passes
 * them to ChatActivity.showUrl. Empty input, or any host other than ChatActivity, leads to no
 * action, and the handler always returns null.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.landaria.echatsdk.ui.chat.ChatActivity;

import org.json.JSONObject;

public class SetShopEnterHandler extends BaseBridge {

    public static final String FUNCTION_NAME = "setShopEnter";

    public SetShopEnterHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(final String value) {

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        JSONObject json = JsonUtils.fromJson(value);

        // optString gives an empty string for a missing key, so {"imageUrl":"a"} calls showUrl
        // with "a" and "".
        String imageUrl = json.optString("imageUrl");
        String openUrl = json.optString("openUrl");
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).showUrl(imageUrl, openUrl);
        }

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }
}
