/*
 * Bridge handler that takes a JSON chat message from the web page and forwards it to the chat
 * server. When an encrypted visitor id is set and the message's visitorId or companyId does not
 * match the local state, the send is refused and a failed forwardMessageCallback is posted back to
 * the page through UiMessageUtils. Otherwise the send and the local chat update run on an IO
 * thread, and handle returns null at once without waiting.
 */
package com.landaria.echatsdk.sdk.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

import java.util.HashMap;
import java.util.Map;

import org.cometd.common.HashMapMessage;
import org.json.JSONObject;

public class SendMessageHandler extends BaseBridge {

    public SendMessageHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 32;
    }

    public static final String FUNCTION_NAME = "sendMessage";

    @SuppressLint("DefaultLocale")
    @Override
    public String handle(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        final JSONObject json = JsonUtils.fromJson(message);
        final String visitorId = json.optString("visitorId");
        final long companyId = json.optLong("companyId");

        // The check applies only while an encrypted visitor id exists; without one, messages are
        // sent whatever visitorId they carry. A companyId of 0 covers both an explicit 0 and a
        // missing field, since optLong defaults to 0.
        if (!TextUtils.isEmpty(EChatCore.getInstance().getEncryptVid()) && (TextUtils.isEmpty(visitorId) || !visitorId.equals(EChatCore.getInstance().getVisitorId()) || companyId == 0)) {
            // vid 可能被加密
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag("EChat_Bridge", String.format("[DEBUG] SendMessage发送消息 拒绝处理 encryptVID: %s,visitorId: %s, local: %s, companyId: %d",
                        EChatCore.getInstance().getEncryptVid(), visitorId, EChatCore.getInstance().getVisitorId(), companyId));
            }

            // The failure reply echoes bridgeMsgId so the page can match it to the message it
            // sent.
            HashMapMessage callback = new HashMapMessage();
            callback.setChannel("/service/visitor/event");
            callback.setSuccessful(false);
            callback.put("bridgeMsgId", json.optString("bridgeMsgId"));
            callback.put("companyId", String.valueOf(companyId));
            callback.put("errorMsg", "H5 visitorId 与 Native的visitorId:" + EChatCore.getInstance().getVisitorId() + " 不符");

            Map<String, Object> data = new HashMap<>();
            data.put("functionName", "forwardMessageCallback");
            data.put("value", callback);
            LogUtils.iTag("EChat_Bridge", "Send callback: tell h5 ->" + GsonUtils.toJson(data));
            // Delivered through the UI message bus under HANDLE_SEND_MESSAGE_CALLBACK rather than
            // called on the web view directly.
            UiMessageUtils.getInstance().send(EChatConstants.HANDLE_SEND_MESSAGE_CALLBACK, GsonUtils.toJson(data));
            return null;
        }

        // Runs off the calling thread; 10 is passed to ThreadUtils as the task priority.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public String doInBackground() throws Throwable {
                // The message is sent before the chat row is touched, so if sending throws, the
                // last message is not updated.
                ChatConnector.InstanceHolder.getInstance().sendObjectMap(JsonUtils.toMapObj(json));
                // 获取消息结尾，修改 chat lastMessage
                String lastMessage = I18nRulesUtils.getInstance(getActivity()).handleSendMessageJson(json);
                // Only a non-empty summary updates the chat; it also unhides the chat and
                // refreshes its time, and nothing is created if no chat exists for this visitor
                // and company.
                if (!TextUtils.isEmpty(lastMessage)) {
                    Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), companyId);
                    if (chat != null) {
                        chat.setLastMessage(lastMessage);
                        chat.setHide(0);
                        chat.updateTm();
                        EChatCore.getInstance().getChatRepository().updateChat(chat);
                    }
                }
                return null;
            }

            @Override
            public void onFail(Throwable t) {
                if (DebugFlags.isDebugEnabled()) {
                    LogUtils.eTag("EChat_Bridge", "[DEBUG] SendMessage发送消息", t);
                    ConnectManager.getInstance().printDebug();
                }
            }

            @Override
            public void onCancel() {

            }
        }, 10);
        return null;
    }
}
