/*
 * JS bridge for getVisitorId. It reads the callback name from the request and gathers the
 * visitor's identity fields on an IO thread. It then calls back into the page with them as a JSON
 * string. handle returns null straight away, and the answer arrives only through callEChatJs.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 获取当前访客 ID
 */
public class GetVisitorIdBridge extends BaseBridge {

    /**
     * 函数名称
     */
    public static final String FUNCTION_GET_VISITOR_ID = "getVisitorId";

    public GetVisitorIdBridge(Activity activity, AgentWeb agent) {
        super(activity, agent);
    }

    @Override
    public String handle(String json) {
        JSONObject jsonObject = JsonUtils.fromJson(json);
        String callback = jsonObject.optString("callback");
        // With no callback key, optString yields an empty string and sendVisitorInfo then does
        // nothing.
        sendVisitorInfo(callback);

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void sendVisitorInfo(String callback) {
        // Without a callback name there is nowhere to deliver the result, so no background work is
        // started.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<JSONObject>() {
            @Override
            public JSONObject doInBackground() throws Throwable {
                JSONObject jsonObject = new JSONObject();
                // companyId is added only when the hosting activity is a ConversationInfo. A
                // failure here is logged and the remaining fields are still sent.
                try {
                    if (getActivity() instanceof ConversationInfo) {
                        jsonObject.putOpt("companyId", ((ConversationInfo) getActivity()).getCompanyId());
                    }
                } catch (Exception e) {
                    if (DebugFlags.isLogEnabled()) {
                        Log.w("EChat_Bridge", "get current companyId error", e);
                    }
                }
                // putOpt leaves out any key whose value is null, so the page sees only the fields
                // that are set. An exception on these lines goes to onFail instead of onSuccess.
                jsonObject.putOpt("encryptVID", EChatCore.getInstance().getEncryptVid());
                jsonObject.putOpt("visitorId", EChatCore.getInstance().getVisitorId());
                jsonObject.putOpt("metaData", EChatCore.getInstance().getMetaData());
                jsonObject.putOpt("myData", EChatCore.getInstance().getMyData());
                jsonObject.putOpt("echatTag", EChatCore.getInstance().getChatParams().getEchatTag());

                return jsonObject;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The callback name from the page is used as the JS function to call, with the
                // collected object's text as its argument.
                callEChatJs(callback, result.toString());
            }

            @Override
            public void onCancel() {
                if (DebugFlags.isLogEnabled()) {
                    Log.w("EChat_Bridge", "[GetVisitorId] get visitor information cancel");
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (DebugFlags.isLogEnabled()) {
                    Log.w("EChat_Bridge", "[GetVisitorId] get visitor information cancel", throwable);
                }
            }
        });
    }
}
