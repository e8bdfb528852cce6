/*
 * Answers the page's getInterfaceVersion call at once by sending {"version":5} to the page's
 * interfaceVersion handler through callEChatJs, then returns null.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInterfaceVersionHandler extends BaseBridge {

    public final static String FUNCTION_NAME = "getInterfaceVersion";

    public GetInterfaceVersionHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(String params) {

        JSONObject data = new JSONObject();
        try {
            // A fixed key with an int value gives putOpt nothing to reject, so the empty catch
            // only satisfies the checked exception.
            data.putOpt("version", 5);
        } catch (JSONException e) {}

        callEChatJs("interfaceVersion", data);
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }
}
