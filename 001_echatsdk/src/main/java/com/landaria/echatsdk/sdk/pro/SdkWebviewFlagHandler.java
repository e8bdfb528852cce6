/*
 * Bridge handler that answers the page's isSDKWebview call right away with {"isSDKWebview":1},
 * telling the page it is running inside the SDK's WebView. It does nothing with activity results.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.agentweb.AgentWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkWebviewFlagHandler extends BaseBridge {


    public static final String FUNCTION_NAME = "isSDKWebview";

    public SdkWebviewFlagHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String handle(String value) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("isSDKWebview", 1);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if building the JSON throws, in which case the page receives null.
        return null;
    }
}
