/*
 * Handles the page's getConfigMessage call. It parses visitorId and companyId, checks them when an
 * encrypted visitor id is present, then sends HANDLE_FORWARD_CONFIG_MESSAGE with false and starts
 * a ForwardConfigTask on the IO pool. handle itself always returns null; the page receives the
 * result later, when the task calls callJSFunction.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;

import org.json.JSONObject;

/**
 * 获取配置消息
 */
public class GetConfigMessageHandler extends BaseBridge {
    public static final String FUNCTION_NAME = "getConfigMessage";

    public GetConfigMessageHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }


    @Override
    public int getSupportedModes() {
        return 64;
    }

    @Override
    public String handle(String data) {
        // 参数 -> {visitorId, companyId}，结果以 forwardConfigMessage 回调给页面

        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", StringConcatUtils.concat("[JSBridge] GetConfigMessage: ", data));
        }

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        JSONObject json = JsonUtils.fromJson(data);
        String vid = json.optString("visitorId");
        // A missing field gives an empty string from optString and 0 from optLong.
        long companyId = json.optLong("companyId");

        String encryptVid = EChatCore.getInstance().getEncryptVid();
        // The check runs only when an encrypted visitor id exists. Without one, an empty visitorId
        // or a companyId of 0 is passed straight on to the query.
        if (!TextUtils.isEmpty(encryptVid)) {
            if (TextUtils.isEmpty(vid) || companyId == 0) {
                if (DebugFlags.infoLogEnabled) {
                    LogUtils.iTag("EChat_Bridge", "[JSBridge] GetConfigMessage: 传递条件不满足");
                }
                return null;
            }
        }

        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CONFIG_MESSAGE, false);

        ForwardConfigTask task = new ForwardConfigTask(this, vid, companyId);
        // Queued on the IO pool with priority 10; the method returns before the task finishes.
        ThreadUtils.executeByIo(task, 10);
        return null;
    }
}
