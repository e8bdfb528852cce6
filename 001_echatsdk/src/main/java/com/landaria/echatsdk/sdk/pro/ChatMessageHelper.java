/*
 * Turns stored chat messages into typed local-message objects and pushes chat updates outward.
 * toLocalMsg picks a LocalMsg subclass from the message's type code and rebuilds it from the
 * message data through a JSON round trip. sendUploadSuccess forwards an upload result as JSON over
 * UiMessageUtils. updateLastContent writes the latest text and a fresh time onto the current
 * visitor's chat with a company.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;
import android.util.Log;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.model.local.FileLocalMsg;
import com.landaria.echatsdk.model.local.ImageLocalMsg;
import com.landaria.echatsdk.model.local.LocalMsg;
import com.landaria.echatsdk.model.local.VideoLocalMsg;
import com.landaria.echatsdk.model.local.VoiceLocalMsg;

import java.util.HashMap;
import java.util.Map;

public abstract class ChatMessageHelper extends DataStreamHandler {

    public static LocalMsg toLocalMsg(final ChatMessage chatMessage) {
        if (chatMessage == null) {

            return null;
        }

        LocalMsg localMsg = null;

        String et = chatMessage.getEt();

        // The et code wins, and mt is consulted only when et is null or empty.
        if (TextUtils.isEmpty(et)) {

            et = chatMessage.getMt();
        }

        if ("161".equals(et)) {

            // Serialising the data and parsing it back lets Gson map whatever shape the data has
            // onto the chosen class.
            localMsg = GsonUtils.fromJson(GsonUtils.toJson(chatMessage.getData()), ImageLocalMsg.class);
        } else if ("162".equals(et)) {

            localMsg = GsonUtils.fromJson(GsonUtils.toJson(chatMessage.getData()), VideoLocalMsg.class);
        } else if ("163".equals(et)) {

            localMsg = GsonUtils.fromJson(GsonUtils.toJson(chatMessage.getData()), VoiceLocalMsg.class);
        } else if ("642".equals(et)) {

            // Codes "642" and "164" both decode into FileLocalMsg.
            localMsg = GsonUtils.fromJson(GsonUtils.toJson(chatMessage.getData()), FileLocalMsg.class);
        } else if ("164".equals(et)) {

            localMsg = GsonUtils.fromJson(GsonUtils.toJson(chatMessage.getData()), FileLocalMsg.class);
        }

        // 其余情况都忽略

        return localMsg;
    }

    public void sendUploadSuccess(ChatMessage chatMsg) {

        // The receiver gets one JSON object in which functionName names the action and value
        // carries the whole ChatMessage.
        Map<String, Object> publishUi = new HashMap<>();
        publishUi.put("functionName", "uploadSuccess");
        publishUi.put("value", chatMsg);
        String toH5Json = GsonUtils.toJson(publishUi);

        if(DebugFlags.isConnectDebug()) {

            LogUtils.iTag("EChat_CM", "mt = 86x, 转发H5数据：" + toH5Json);
        }

        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_UPLOAD_SERVICE_MESSAGE, toH5Json);
    }

    public void updateLastContent(final Long companyId, final String content) {
        // Null or empty content leaves the chat untouched; companyId must be non-null because it
        // is unboxed for the lookup.
        if (!TextUtils.isEmpty(content)) {

            if(DebugFlags.isConnectDebug()) {

                Log.i("EChat_CM", "update last content to chat: " + content);
            }

            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), companyId.longValue());

            chat.setLastMessage(content);

            // 更新时间
            chat.updateTm();

            EChatCore.getInstance().getChatRepository().insert(chat);
        }
    }
}
