/*
 * Handles a websocket error push. It first closes the connection and sets chatStatus to 0 on each
 * active chat of the current visitor. It then forwards a copy of the data, with 0x20 set in bin,
 * to the DataStreamHandler base. Types 7 and 8 instead broadcast HANDLE_SDK_CONFIG_ILLEGAL with
 * the msg text and stop there. After forwarding, a type 12 error reconnects through ChatConnector
 * when the connection is kept or the chat UI is on top, and the static reconnectCount caps
 * consecutive attempts.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * websocket 错误回调（mt = 10009）
 */
public class WebsocketErrorHandler extends DataStreamHandler {

    public final static byte TYPE_1 = 1;
    public final static byte TYPE_2 = 2;
    public final static byte TYPE_3 = 3;
    public final static byte TYPE_4 = 4;
    public final static byte TYPE_5 = 5;
    public final static byte TYPE_6 = 6;
    public final static byte TYPE_7 = 7;
    public final static byte TYPE_8 = 8;
    public final static byte TYPE_9 = 9;
    public final static byte TYPE_10 = 10;
    public final static byte TYPE_11 = 11;
    /**
     * 保持连接或 UI 在界面上时，收到此类型会尝试重连（最多 5 次）
     */
    public final static byte TYPE_12 = 12;
    public final static byte TYPE_13 = 13;
    /**
     * Static, so every handler instance shares one count. It grows only on type 12 reconnects and
     * is reset to 0 by any other outcome that reaches the end.
     */
    public static int reconnectCount = 0;

    @Override
    public void onMessage(ClientSessionChannel channel, Map<String, Object> forData) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_CM", getLogPrefix() + "" + GsonUtils.toJson(forData));
        }

        if (DebugFlags.debugEnabled) {
            LogUtils.iTag("EChat_CM", getLogPrefix() + "重新打开通信次数: " + reconnectCount);
        }

        // A missing type field leaves 0, which matches no named type, so the error is logged and
        // forwarded without reconnecting.
        int type = 0;

        if (forData.containsKey("type")) {
            type = toInt(forData.get("type"));
        }

        // Read before disconnect() so the reconnect decision at the end uses the setting as it was
        // when the error arrived.
        boolean keepConnection = getConnectManager().isKeepConnection();

        // 关闭通信
        getConnectManager().disconnect();

        if (DebugFlags.debugEnabled) {
            LogUtils.iTag("EChat_CM", getLogPrefix() + "已关闭连接");
        }

        List<Chat> chats = EChatCore.getInstance().getChatRepository().findActiveByVisitor(EChatCore.getInstance().getVisitorId());
        List<Long> leaveCompanyList = new ArrayList<>();

        // Each active chat's companyId is collected, and its chatStatus is set to 0 and saved one
        // chat at a time through updateChat.
        for (Chat chat : chats) {
            leaveCompanyList.add(chat.getCompanyId());
            chat.setChatStatus(0);
            EChatCore.getInstance().getChatRepository().updateChat(chat);
        }

        if (DebugFlags.connectDebug) {
            LogUtils.iTag("EChat_CM", getLogPrefix() + "clear chats status -> " + describeChats(chats));
        }

        // 复制数据并标记 bin
        Map<String, Object> newData = new HashMap<>();
        // The copy leaves forData itself unchanged while bin is altered for the base handler.
        newData.putAll(forData);

        // bin is changed only when present: 0 becomes 0x08 | 0x20 = 40, and any other value gets
        // 0x20 ORed in, e.g. 1 becomes 33; a value that already has 0x20 keeps it.
        if (newData.containsKey("bin")) {
            int bin = toInt(newData.get("bin"));
            if (bin == 0) {
                newData.put("bin", 0x08 | 0x20);
            } else {
                newData.put("bin", bin | 0x20);
            }
        }

        if (DebugFlags.debugEnabled) {
            LogUtils.iTag("EChat_CM", getLogPrefix() + "newData -> " + GsonUtils.toJson(newData));
        }

        // Types 7 and 8 return before super.onMessage and the reconnect logic, so the base handler
        // never sees them and reconnectCount keeps its value.
        if (type == TYPE_7 || type == TYPE_8) {
            String msg = "";
            if (newData.containsKey("msg")) {
                msg = toText(newData.get("msg"));
            }

            if (DebugFlags.connectDebug) {
                Log.i("EChat_CM", getLogPrefix() + "SDK配置有误：" + msg);
            }

            UiMessageUtils.getInstance().send(EChatConstants.HANDLE_SDK_CONFIG_ILLEGAL,msg);
            LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent("10009(" + type + ")", "back_end",
                    StringConcatUtils.concat("SDK配置有误：", msg)));
            return;
        }

        // Type 12 is not logged here; it is logged below only once the reconnect limit is reached.
        if (type != TYPE_12) {
            LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent("10009(" + type + ")", "back_end", null));
        }

        super.onMessage(channel, newData);

        // Reconnects only when the type is 12 and either keepConnection was set or
        // EChatCore.isChatOrBoxTop() is true; every other case resets the count.
        if ((!keepConnection && !EChatCore.isChatOrBoxTop()) || TYPE_12 != type) {
            reconnectCount = 0;
            if (DebugFlags.debugEnabled) {
                LogUtils.iTag("EChat_CM", getLogPrefix() + "无需保持连接, UI也许不在界面上");
            }
        } else if (reconnectCount < 5) {
            // 打开通信
            ChatConnector.InstanceHolder.getInstance().connect();
            // Example: five type 12 errors in a row reconnect as the count goes 1 to 5. A sixth
            // finds 5, logs the limit and resets the count to 0, so a seventh starts a new run of
            // attempts.
            reconnectCount++;
            if (DebugFlags.debugEnabled) {
                LogUtils.iTag("EChat_CM", getLogPrefix() + "正在业务窗口上, 尝试重连  次数 -> " + reconnectCount);
            }
        } else {
            LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent("10009", "back_end", "正在UI界面，重连次数操作5次，终止重连"));
            reconnectCount = 0;
            if (DebugFlags.debugEnabled) {
                LogUtils.iTag("EChat_CM", getLogPrefix() + "重新打开通信次数超限, 不再重连");
            }
        }
    }

    public final String getLogPrefix() {
        return "[mt = 10009] ";
    }

    /**
     * Writes companyId_talkId_talkId for each chat, joined by commas, and drops the trailing
     * comma; an empty list gives an empty string.
     */
    public final String describeChats(List<Chat> chats) {
        StringBuilder builder = new StringBuilder();
        for (Chat chat : chats) {
            builder.append(chat.getCompanyId()).append("_").append(chat.getTalkId()).append("_").append(chat.getTalkId()).append(",");
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
