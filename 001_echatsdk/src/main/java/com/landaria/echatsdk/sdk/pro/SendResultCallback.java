/*
 * Records what happens to outgoing messages for the connect layer. sendFailed takes the payload of
 * a failed send and reads its save, resend, company, bridge-id and et fields from a SendMessage,
 * from a map, or from its Gson JSON if those steps throw. It strips the flag fields from the
 * payload and inserts a forwarded ChatMessage unless saving is off or the payload is a resend.
 * sendStatusCallback finds the stored message by bridge id, records success or failure and any
 * server mid, then posts the reply to the UI through UiMessageUtils. Both methods use the current
 * visitor id from EChatCore.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import com.landaria.echatsdk.connect.model.send.SendMessage;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.HashMap;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.json.JSONObject;

public class SendResultCallback extends DataStreamHandler {

    @Override
    public void sendFailed(Object data) {
        // The visitor id is read once and used for both the new row and the chat lookup.
        String visitorId = EChatCore.getInstance().getVisitorId();
        ChatMessage msg = new ChatMessage();
        msg.setVisitorId(visitorId);
        // These defaults hold when data is neither a SendMessage nor a Map: the payload is treated
        // as savable and not as a resend.
        boolean isSave = true;
        boolean isResend = false;
        try {
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "data type = " + data.getClass().getSimpleName());
            }
            if (data instanceof SendMessage) {
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag(ChatConnector.TAG, "[sendFailed] data is SendMessage to save");
                }
                // A flag counts as set only when it equals 1.
                isSave = ((SendMessage) data).isSave == 1;
                isResend = ((SendMessage) data).isResend == 1;
                msg.setCompanyId(toInt(((SendMessage) data).companyId));
                msg.setEt(((SendMessage) data).et);
                // All needed values are copied into msg first; then bridgeMsgId, isSave and
                // isResend are cleared on the caller's object, so the payload stored as data no
                // longer carries them.
                msg.setBridgeMsgId(((SendMessage) data).bridgeMsgId);

                ((SendMessage) data).bridgeMsgId = null;
                ((SendMessage) data).isSave = null;
                ((SendMessage) data).isResend = null;
            } else if (data instanceof Map) {
                if (DebugFlags.isConnectDebug()) {
                    LogUtils.iTag(ChatConnector.TAG, "[sendFailed] data is map to save");
                }
                // For maps, a flag likewise counts only when its converted value is 1.
                isSave = toInt(getMapValue((Map<String, Object>)data, "isSave")) == 1;
                isResend = toInt(getMapValue((Map<String, Object>)data, "isResend")) == 1;
                msg.setCompanyId(toInt(getMapValue((Map<String, Object>)data, "companyId")));
                msg.setBridgeMsgId(toText(getMapValue((Map<String, Object>)data, "bridgeMsgId")));
                msg.setEt(toText(getMapValue((Map<String, Object>)data, "et")));
                // Removal has its own try, so a map that rejects remove only logs, and the values
                // already read are kept.
                try {
                    ((Map)data).remove("bridgeMsgId");
                    ((Map)data).remove("isResend");
                    ((Map)data).remove("isSave");
                } catch (Exception e) {
                    LogUtils.eTag(ChatConnector.TAG, e);
                }
            }
        } catch (Exception e) {
            // Fall back to reading the fields from the JSON form of the data
            JSONObject object = JsonUtils.fromJson(GsonUtils.toJson(data));
            // Values set on msg before the exception are overwritten here from the JSON form.
            isSave = toInt(JsonUtils.getInt(object, "isSave")) == 1;
            isResend = toInt(JsonUtils.getInt(object, "isResend")) == 1;
            msg.setCompanyId(JsonUtils.getInt(object, "companyId"));
            msg.setBridgeMsgId(JsonUtils.getString(object,"bridgeMsgId"));
            msg.setEt(JsonUtils.getString(object,"et"));
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "[sendFailed] use to json get companyId");
            }
        }
        // A payload with isSave other than 1, such as a device-info or bare test message, is never
        // stored.
        if (!isSave) {
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "[sendFailed]  This message decided not to save in db -> " + GsonUtils.toJson(data));
            }
            return;
        }
        if (!isResend) { //If you are not re-sending, you need to put it in db.
            // The group id joins talk type and talk id; for example type 2 and id "abc" give
            // "2_abc". It is set only when the type is positive and the id is non-empty.
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, msg.getCompanyId());
            if (chat != null && chat.getTalkType() > 0 && !TextUtils.isEmpty(chat.getTalkId())) {
                msg.setTalkGroupId(chat.getTalkType() + "_" + chat.getTalkId());
            }
            // Each stored failure takes the next mid for this visitor and company and the next
            // createTime for the visitor (the clock when none is stored). The mid is narrowed to int.
            long mid = EChatCore.getInstance().getMessageRepository().getLatestMid(msg.getVisitorId(), Long.valueOf(msg.getCompanyId().intValue()));
            Long echatId = EChatCore.getInstance().getMessageRepository().getLatestCreateTime(msg.getVisitorId());
            // Gson turns the payload into a String-to-Object map after the flag fields were
            // removed above, so the stored data leaves them out.
            msg.setData(GsonUtils.fromJson(GsonUtils.toJson(data), GsonUtils.getMapType(String.class , Object.class)));
            msg.setIsForward(1);
            msg.setMid((int) mid);
            msg.setShow(1);
            msg.setCreateTime(echatId == null ? System.currentTimeMillis() : echatId);
            EChatCore.getInstance().getMessageRepository().insertMessage(msg);
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "[sendFailed] This message save in db is successful");
            }
        }
    }

    /**
     * Callback after message sending: update the stored message's send status and mid, then notify the UI.
     */
    @Override
    public void sendStatusCallback(String bridgeMsgId, Long companyId, Message.Mutable message) {
        // With no bridge id or a zero company id, no stored message is changed and the UI is not
        // told.
        if (TextUtils.isEmpty(bridgeMsgId) || companyId == 0) {
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "[SendCallback] no to change status, bridgeMsgId/companyId == null");
            }
            return;
        }
        boolean isSuccess;
        // The reply is a failure if isSuccessful() is false or if it contains an errorCode key,
        // even when it otherwise reports success.
        if (!message.isSuccessful()) {
            isSuccess = false;
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "[SendCallback] send message fail, isSuccessful = false");
            }
        } else {
            isSuccess = true;
        }

        // A reply carrying errorCode also counts as a failure
        if (message.containsKey("errorCode")) {
            Object errorO = getMessageValue(message, "errorCode");
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag(ChatConnector.TAG, "[SendCallback] send message fail, errorCode = " + errorO);
            }
            isSuccess = false;
        }

        String visitorId = EChatCore.getInstance().getVisitorId();
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag(ChatConnector.TAG, String.format("[SendCallback] companyId %d, visitorId: %s, bridgeMsgId: %s", companyId, visitorId, bridgeMsgId));
        }
        // The stored message is matched by visitor, company and bridge id; this works only for
        // messages sent with a bridgeMsgId.
        ChatMessage repositoryMessage = EChatCore.getInstance().getMessageRepository().getMessageByBridgeId(visitorId, companyId, bridgeMsgId);
        if (repositoryMessage != null) {
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, repositoryMessage.getCompanyId());
            if (chat != null && chat.getTalkType() > 0 && !TextUtils.isEmpty(chat.getTalkId())) {
                repositoryMessage.setTalkGroupId(chat.getTalkType() + "_" + chat.getTalkId());
            }
            repositoryMessage.setIsForward(1);
            // 1 on success, 0 on failure
            repositoryMessage.setSendStatus(isSuccess ? 1 : 0);

            // The stored mid changes only when the reply carries a non-zero mid; a 0 keeps the old
            // value.
            if (message.containsKey("mid")) {
                int mid = toInt(message.get("mid"));
                if (mid != 0) {
                    repositoryMessage.setMid(mid);
                }
            }
            // Update TM status
            repositoryMessage.updateTm();
            // Save the updated message
            EChatCore.getInstance().getMessageRepository().updateMessage(repositoryMessage);
            // echatId is added to the reply only when a stored row was found; bridgeMsgId is set
            // again below, so it is present in both cases.
            message.put("bridgeMsgId", bridgeMsgId);
            message.put("echatId", repositoryMessage.getEchatId());
        } else {
            if (DebugFlags.connectDebug) {
                LogUtils.wTag(ChatConnector.TAG, "[SendCallback] not found sent message data in db");
            }
        }

        // Notify the UI of the send result

        message.put("bridgeMsgId", bridgeMsgId);
        // companyId is sent to the UI as a string; for example 12 becomes "12".
        message.put("companyId", String.valueOf(companyId));

        HashMap<String, Object> paramsMap = new HashMap<>();
        // The UI receives JSON of the form
        // {"functionName":"forwardMessageCallback","value":reply}, where reply already holds the
        // fields added above.
        paramsMap.put("functionName", "forwardMessageCallback");
        paramsMap.put("value", message);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_SEND_MESSAGE_CALLBACK, GsonUtils.toJson(paramsMap));
    }
}
