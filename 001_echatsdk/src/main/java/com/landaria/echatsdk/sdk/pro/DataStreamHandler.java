package com.landaria.echatsdk.sdk.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.connect.model.BaseMessage;
import com.landaria.echatsdk.connect.model.send.SendMessage;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.model.SDKMessage;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.VibrateUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;
import com.landaria.echatsdk.datalib.entity.Staff;
import com.landaria.echatsdk.ui.box.MessageBoxActivity;
import com.landaria.echatsdk.utils.EChatMsgSubManager;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;
import com.landaria.echatsdk.utils.pub.notification.EChatNotificationManager;
import com.landaria.echatsdk.utils.pub.notification.EChatPushData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.json.JSONObject;

/**
 * 终端数据流管理器 <BR>
 * 负责:
 * <UL>
 * <LI>处理终端收发信息
 * <LI>监听消息推送
 * </UL>
 */
abstract public class DataStreamHandler extends BaseDataStream
{
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_CONFIG = 1;
    public static final byte TYPE_GENERAL = 2;
    public static final byte TYPE_CHAT = 3;
    public static final byte TYPE_REALTIME_FORWARD = 4;

    // 记录需要记录的数据
    public static void logDataStream(Map<String, Object> data){
        if (DebugFlags.isConnectDebug()){
            LogUtils.iTag("EChat_CM","[EndDataStream] -> "+ GsonUtils.toJson(data));
        }
    }

    public DataStreamHandler()
    {
    }

    /**
     * 消息发送
     *
     * @param session
     * @param et
     * @param message
     */
    @Override
    public void send(ClientSession session, String et, Message.Mutable message)
    {
        if (!TextUtils.isEmpty(et))
        {
            if (DebugFlags.isConnectDebug())
                LogUtils.iTag("EChat_CM", "Default to Save Send message", GsonUtils.toJson(message));

            // These defaults stay in force when the data is neither a SendMessage nor a Map and
            // nothing throws. Such data is stored as a first send with companyId 0.
            int isSave = 1;
            int isReSend = 0;
            int companyId = 0;
            String visitorId = EChatCore.getInstance().getVisitorId();

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setVisitorId(visitorId);

            Object object = message.getData();

            try {
                if (DebugFlags.verbose)
                    LogUtils.iTag("EChat_CM", "data type = " + object.getClass().getSimpleName());

                if (object instanceof SendMessage) {
                    if (DebugFlags.verbose)
                        LogUtils.iTag("EChat_CM", "data is SendMessage to save");
                    isSave = ((SendMessage) object).isSave == 1 ? 1 : 0;
                    isReSend = ((SendMessage) object).isResend == 1 ? 1 : 0;
                    companyId = toInt(((SendMessage) object).companyId);
                    chatMessage.setCompanyId(companyId);

                    // The bookkeeping fields are cleared after being copied, so they are absent
                    // from the data serialized into the stored row below.
                    chatMessage.setBridgeMsgId(((SendMessage) object).bridgeMsgId);
                    ((SendMessage) object).bridgeMsgId = null;
                    ((SendMessage) object).isSave = null;
                    ((SendMessage) object).isResend = null;
                } else if (object instanceof Map) {
                    if (DebugFlags.verbose)
                        LogUtils.iTag("EChat_CM", "data is map to save");
                    isSave = toInt(getMapValue((Map<String, Object>) object, "isSave")) == 1 ? 1 : 0;
                    isReSend = toInt(getMapValue((Map<String, Object>) object, "isResend")) == 1 ? 1 : 0;
                    companyId = toInt(getMapValue((Map<String, Object>) object, "companyId"));
                    chatMessage.setCompanyId(companyId);

                    chatMessage.setBridgeMsgId(toText(getMapValue((Map<String, Object>) object, "bridgeMsgId")));

                    // Removal fails on a read-only map. The failure is only logged, and the fields
                    // then stay in the stored data.
                    try {
                        ((Map<String, Object>) object).remove("bridgeMsgId");
                        ((Map<String, Object>) object).remove("isResend");
                        ((Map<String, Object>) object).remove("isSave");
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_CM", e);
                    }
                }
            }catch (Exception e){
                // Fallback when reading the typed data throws. The flags are read from a JSON
                // copy, and here the bookkeeping fields are left in the data.
                JSONObject jsonObject = JsonUtils.fromJson(GsonUtils.toJson(object));
                isSave = toInt(JsonUtils.getInt(jsonObject, "isSave")) == 1 ? 1 : 0;
                isReSend = toInt(JsonUtils.getInt(jsonObject, "isResend")) == 1 ? 1 : 0;
                companyId = JsonUtils.getInt(jsonObject, "companyId");
                chatMessage.setCompanyId(companyId);

                chatMessage.setBridgeMsgId(JsonUtils.getString(jsonObject, "bridgeMsgId"));

                LogUtils.iTag("EChat_CM", "use to json get companyId");
            }

            if (isSave == 0){
                if (DebugFlags.verbose)
                    LogUtils.iTag("EChat_CM", "This message decided not to save in db");
                return;
            }

            // A resend is never inserted again; only a first send gets a row.
            if (isReSend == 0){
                Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, (long) chatMessage.getCompanyId());
                if (chat != null && chat.getTalkType() > 0 && !TextUtils.isEmpty(chat.getTalkId())){
                    // For example, talkType 3 and talkId "t9" give "3_t9". It is set only when the
                    // chat exists with a positive type and a non-empty id.
                    chatMessage.setTalkGroupId(chat.getTalkType() + "_" + chat.getTalkId());
                }

                // The repository's latest mid becomes this row's mid, narrowed to int.
                long nextMid = EChatCore.getInstance().getMessageRepository().getLatestMid(chatMessage.getVisitorId(), (long)chatMessage.getCompanyId());
                Long latestCreateTime = EChatCore.getInstance().getMessageRepository().getLatestCreateTime(chatMessage.getVisitorId());

                chatMessage.setData((Map<String, Object>) GsonUtils.fromJson(GsonUtils.toJson(object), GsonUtils.getMapType(String.class, Object.class)));
                chatMessage.setMid((int) nextMid);
                // The create time is the visitor's latest stored create time, not the clock; the
                // visitor's first message, with nothing stored yet, takes the clock.
                chatMessage.setCreateTime(latestCreateTime == null ? TimeUtils.getNowMills() : latestCreateTime);
                chatMessage.setEt(et);
                chatMessage.setIsForward(1);
                chatMessage.setShow(1);

                EChatCore.getInstance().getMessageRepository().saveMessage(chatMessage);

                if (DebugFlags.verbose)
                    LogUtils.iTag("EChat_CM", "This message save in db is successful");
            }
        }
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Map<String, Object> data)
    {
        if (data == null)
        {
            return;
        }

        // Version 2 or above routes through the bin predicates in dispatchMessage; anything lower
        // uses the raw bit tests in handleLegacyMessage.
        int version = getDataStreamFactory().getDataStreamVersion();
        if (version >= 2) {
            if (DebugFlags.isLogEnabled()) {
                logInfo("EChat_CM","[EndDataStream] Version 2 processing method");
            }
            dispatchMessage(data);
        } else {
            if (DebugFlags.isLogEnabled()) {
                logInfo("EChat_CM","[EndDataStream] The older version processing method");
            }
            handleLegacyMessage(data);
        }
    }

    /**
     * bin 判断 配置消息
     */
    public boolean isConfigMessage(int bin) {
        return BaseMessage.isConfig(bin);
    }

    /**
     * bin 判断 一般消息
     */
    public boolean isGeneralMessage(int bin) {
        return BaseMessage.isGeneral(bin);
    }

    /**
     * bin 判断 实时转发
     */
    public boolean isRealTimeForward(int bin){
        return BaseMessage.isRealTimeForward(bin);
    }

    /**
     * bin 判断 服务器推送
     */
    public boolean isRemotePushed(int bin) {
        return BaseMessage.isRemotePushed(bin);
    }

    /**
     * bin 判断 本地通知
     */
    public boolean isPushNotification(int bin) {
        return BaseMessage.isPushNotification(bin);
    }

    /**
     * bin 判断 强制转发
     */
    public boolean isForceForward(int bin) {
        return BaseMessage.isForceForward(bin);
    }

    /**
     * bin 判断 消息是否去重
     */
    public boolean isMessageDeduplicate(int bin) {
        return BaseMessage.isMessageDeduplicate(bin);
    }

    /**
     * 处理客服消息
     * @param data 消息
     */
    public final void dispatchMessage(Map<String, Object> data) {
        Object binObj = getMapValue(data, "bin");
        String mt = toText(getMapValue(data, "mt"));
        // Both bin and mt are required. A message lacking either is only logged and dropped.
        if (binObj == null || TextUtils.isEmpty(mt)) {
            logDataStream(data);
            if (DebugFlags.isLogEnabled()) {
                Log.e("EChat_CM","[EndDataStream] missing bin or mt field");
            }
            return;
        }
        // 消息传入
        int bin = toInt(binObj);
        Long companyId = toLong(getMapValue(data, "companyId"));

        // 配置消息
        if (isConfigMessage(bin)){
            saveConfigMessage(bin, mt, companyId, data);
        } else {
            // 服务消息
            if (isGeneralMessage(bin)) {
                saveGeneralMessage(bin, mt, companyId, data);

            } else {
                // 实时转发消息
                if (isRealTimeForward(bin)) {
                    forwardMessage(bin, mt, companyId, data);
                }
            }
        }
    }

    /**
     * 实时转发消息处理
     * @param bin bin
     * @param mt key值
     * @param companyId 公司id
     * @param data 消息
     */
    public final void forwardMessage(int bin, String mt,  Long companyId, Map<String, Object> data) {
        logDataStream(data);
        // 在对话界面顶部，转发消息
        if (EChatCore.isChatTop() && !isMessageDeduplicate(bin))
        {
            // 只转发当前公司消息或强制转发的消息
            if (EChatCore.getInstance().getCurrentCompanyId() == companyId || isForceForward(bin))
            {
                if (DebugFlags.isLogEnabled()) {
                    LogUtils.iTag("EChat_CM","[EndDataStream] only forward message mt = " + mt + ", forward type -> " + (isForceForward(bin)
                            ? "force" : "normal"));
                }

                Long createTime = toLong(getMapValue(data, "tm"));

                ChatMessage model = new ChatMessage();
                model.setVisitorId(EChatCore.getInstance().getVisitorId());
                // A non-positive companyId leaves the model's company id unset.
                if (companyId > 0L)
                {
                    model.setCompanyId(toInt(companyId));
                }
                model.setData(data);
                model.setMid(toInt(getMapValue(data, "mid")));
                model.setMt(mt);
                model.setIsForward(0);
                model.setShow(1);
                if (!TextUtils.isEmpty(getIdentityKey())) {
                    model.setIdentityKey(getIdentityKey());
                }
                model.setCreateTime(createTime);

                int messageType = EChatConstants.HANDLE_CHAT_MESSAGE_ONLY_FORWARD;
                if (isForceForward(bin)) {
                    messageType = EChatConstants.HANDLE_CHAT_MESSAGE_MUST_FORWARD;
                }
                UiMessageUtils.getInstance().send(messageType, model);
            }
        }
    }

    /**
     * 配置消息存储
     * @param bin bin
     * @param mt key
     * @param companyId 公司id
     * @param data 消息
     */
    public final void saveConfigMessage(int bin, String mt, Long companyId, Map<String, Object> data) {
        logDataStream(data);

        // On config rows the dedupe bit is stored as isForward: 1 when set, 0 otherwise.
        int forwardFlag = isMessageDeduplicate(bin) ? 1 : 0;
        String visitorId = EChatCore.getInstance().getVisitorId();
        // 通用的配置消息
        if (companyId != 0L)
        {
            List<ConfigMessage> messages = EChatCore.getInstance().getSessionRepository().findMessagesByType(visitorId, companyId, mt);
            if (messages.size() > 0) {
                ConfigMessage configMessage = messages.get(0);
                configMessage.setData(data);
                configMessage.setIsForward(forwardFlag);
                configMessage.updateTm();
                EChatCore.getInstance().getSessionRepository().updateMessage(configMessage);
                if (DebugFlags.isLogEnabled()) {
                    LogUtils.iTag("EChat_CM","[EndDataStream] override config message mt = " + mt
                            + ", deduplicate = " + (forwardFlag != 0));
                }

                if (messages.size() > 1) {
                    // 只保留第一条，清除其余重复的配置消息
                    List<ConfigMessage> deleteMessages = messages.subList(1, messages.size());
                    if (DebugFlags.isLogEnabled()) {
                        LogUtils.iTag("EChat_CM","[EndDataStream] clear more config message, size = " + deleteMessages.size() + ", All size = " + messages.size());
                    }
                    EChatCore.getInstance().getSessionRepository().deleteMessages(deleteMessages);
                }
            } else {
                if (DebugFlags.isLogEnabled()) {
                    LogUtils.iTag("EChat_CM", "[EndDataStream] new config message mt = " + mt
                            + ", deduplicate = " + (forwardFlag != 0));
                }
                ConfigMessage configMessage = new ConfigMessage(EChatCore.getInstance().getVisitorId(), companyId, data, mt);
                configMessage.setIsForward(forwardFlag);
                configMessage.updateTm();
                EChatCore.getInstance().getSessionRepository().insertMessage(configMessage);
            }
        }
        else if (EChatCore.isChatTop() && isForceForward(bin) && isRealTimeForward(bin) && forwardFlag == 0){ // 公司id为0的配置消息
            ConfigMessage configMessage = new ConfigMessage(EChatCore.getInstance().getVisitorId(), 0L, data, mt);
            configMessage.updateTm();

            if (DebugFlags.isLogEnabled()) {
                LogUtils.iTag("EChat_CM", "[EndDataStream] force forward config message");
            }

            UiMessageUtils.getInstance().send(EChatConstants.HANDLE_CONFIG_MESSAGE_MUST_FORWARD, configMessage);
        }
    }

    /**
     * 服务消息存储
     * @param bin bin
     * @param mt key
     * @param companyId 公司id
     * @param data 消息
     */
    public final void saveGeneralMessage(int bin, String mt, Long companyId, Map<String, Object> data) {
        logDataStream(data);

        ChatMessageRepository messageSource = EChatCore.getInstance().getMessageRepository();
        ValidatingChatDataSource chatRepository = EChatCore.getInstance().getChatRepository();
        String visitorId = EChatCore.getInstance().getVisitorId();
        int mid = toInt(getMapValue(data, "mid"));
        Long createTime = toLong(getMapValue(data, "tm"));

        int talkType = toInt(getMapValue(data, "talkType"));
        String talkId = toText(getMapValue(data, "talkId"));
        String talkGroupId = talkType + "_" + talkId;

        // 消息时间不大于0时使用当前时间
        if (createTime <= 0) {
            createTime = TimeUtils.getNowMills();
        }

        if (DebugFlags.isDebugEnabled())
            Log.i("EChat_CM", "[EndDataStream] general message bin -> " + bin + ", mt -> " + mt + ", mid -> " + mid +
                    ", companyId -> " + companyId);

        // Deduplicated messages are matched by mid within the visitor and company. This branch
        // never updates unread counts or raises notifications.
        if (isMessageDeduplicate(bin)){
            ChatMessage oldMessage = messageSource.getMessageByMid(visitorId, companyId, mid);
            // 通知消息去重
            if (oldMessage != null)
            {
                // 如果是游客消息的话，更新游客消息
                if (oldMessage.isVisitor() && !oldMessage.isLocalMessage()) {
                    if (oldMessage.getSendStatus() != 1) {
                        oldMessage.setSendStatus(1);
                        oldMessage.setMid(mid);
                        oldMessage.setIsForward(1);
                        oldMessage.setShow(1);
                        oldMessage.setCreateTime(createTime);
                        oldMessage.updateTm();

                        oldMessage.setCompanyId(companyId.intValue());

                        // 没有talkGroupId时补上
                        if (TextUtils.isEmpty(oldMessage.getTalkGroupId())) {
                            oldMessage.setTalkGroupId(talkGroupId);
                        }

                        if (DebugFlags.isLogEnabled()) {
                            LogUtils.iTag("EChat_CM","[EndDataStream] general message deduplicate, visitor message");
                        }
                        messageSource.saveMessage(oldMessage);
                    }
                } else {
                    if (DebugFlags.detailed) {
                        Log.i("EChat_CM","[EndDataStream] general message deduplicate, have message, not to save");
                    }
                }
            } else {
                // 数据库中没有此消息，则保存起来
                ChatMessage model = new ChatMessage();
                model.setVisitorId(visitorId);
                model.setCompanyId(companyId.intValue());
                model.setData(data);
                model.setTalkGroupId(talkGroupId);
                model.setMid(mid);
                model.setMt(mt);
                model.setIsForward(1);
                model.setShow(1);
                if (!TextUtils.isEmpty(getIdentityKey())) {
                    model.setIdentityKey(getIdentityKey());
                }
                model.setCreateTime(createTime);
                model.updateTm();

                if (DebugFlags.isLogEnabled()) {
                    LogUtils.iTag("EChat_CM","[EndDataStream] general message sync/roaming save new message mt = " + mt);
                }

                messageSource.saveMessage(model);
            }
        } else { // 正常的通知消息
            String title = null;
            String content = null;
            String companyName = null;
            Integer interval = null;
            Integer msgType = null;

            I18nRulesUtils.Result<String, String, Integer, Integer> result;

            // A null result means the text could not be built. Title, content, interval and
            // msgType then stay null and are passed on as such.
            if ((result = buildNotificationContent(companyId, data)) != null) {
                title = result.first;
                content = result.second;
                interval = result.third;
                msgType = result.fourth;
            }

            // 处理有公司id的消息
            if (companyId > 0) {
                ChatMessage model = new ChatMessage();
                model.setVisitorId(visitorId);
                model.setCompanyId(companyId.intValue());
                model.setData(data);
                model.setTalkGroupId(talkGroupId);
                model.setMid(mid);
                model.setMt(mt);
                model.setIsForward(isRealTimeForward(bin) ? 0 : 1);
                model.setShow(1);
                if (!TextUtils.isEmpty(getIdentityKey())) {
                    model.setIdentityKey(getIdentityKey());
                }
                model.setCreateTime(createTime);
                model.updateTm();

                if (DebugFlags.isLogEnabled()) {
                    LogUtils.iTag("EChat_CM", "[EndDataStream] general message save new message mt = " + mt + ", mid = " + mid + ", bin = " + bin);
                }

                messageSource.saveMessage(model);

                // 显示会话
                chatRepository.updateHide(visitorId, companyId, 0);

                boolean isMessageBoxTop = ActivityUtils.getTopActivity() instanceof MessageBoxActivity;
                // 在对话框顶部
                boolean isActivityTop = EChatCore.isChatTop();
                // 需要推送通知
                if (isPushNotification(bin) && isRealTimeForward(bin)) {

                    int newCount = 0;

                    // 更新新来消息
                    if (isActivityTop && EChatCore.getInstance().getCurrentCompanyId() == companyId) {
                        if (DebugFlags.isLogEnabled()) {
                            LogUtils.iTag("EChat_CM", "[EndDataStream] general message  mt = " + mt + " only update last message");
                        }
                        chatRepository.incrementUnreadAndUpdateMessage(visitorId, companyId, 0, content, createTime);
                    } else {
                        if (DebugFlags.isLogEnabled()) {
                            LogUtils.iTag("EChat_CM", "[EndDataStream] general message  mt = " + mt + " update the last message and increment unread count");
                        }
                        chatRepository.incrementUnreadAndUpdateMessage(visitorId, companyId, 1, content, createTime);
                        // 获取未读数
                        newCount = chatRepository.getUnreadCount(visitorId, companyId);
                        Intent intent = new Intent("com.landaria.echatsdk.action.SDK_UNREAD_CHANGE");
                        intent.putExtra("extra_unread_change", newCount);
                        intent.putExtra("extra_companyid", companyId.intValue());
                        intent.putExtra("extra_unread_time", createTime);
                        // setPackage limits the broadcast to the host app's own package.
                        intent.setPackage(EChatCore.getInstance().getApplication().getPackageName());
                        EChatCore.getInstance().getApplication().sendBroadcast(intent);
                    }

                    // 提示消息
                    if (isMessageBoxTop || isActivityTop) {
                        // 界面在前台时只震动
                        if (isMessageBoxTop) {
                            if (DebugFlags.isLogEnabled()) {
                                LogUtils.iTag("EChat_CM", "[EndDataStream] general message mt = " + mt + " in box top, vibrate");
                            }
                            vibrateDevice();
                        } else if (isActivityTop && EChatCore.getInstance().getCurrentCompanyId() != companyId) {
                            if (DebugFlags.isLogEnabled()) {
                                LogUtils.iTag("EChat_CM", "[EndDataStream] general message mt = " + mt + " in chat top but not current company, vibrate");
                            }
                            vibrateDevice();
                        }
                    } else if (!isRemotePushed(bin)) {
                        // 如果消息不是远程推送的，则本地显示通知
                        Chat chat = chatRepository.findByVisitorAndCompany(visitorId, companyId);

                        // companyName is never assigned earlier in this method, so the chat's
                        // title is always used here.
                        if (TextUtils.isEmpty(companyName)) {
                            companyName = chat.getTitle();
                        }

                        // Falls back to the chat row's stored unread count when the query above
                        // returned 0.
                        if (newCount == 0) {
                            newCount = chat.getUnreadCount();
                        }

                        // When default notifications are disabled, an SDKMessage broadcast to the
                        // host app takes the place of the system notification.
                        if (EChatCore.getInstance().isDefaultNotificationDisabled()) {
                            if (DebugFlags.verbose) {
                                LogUtils.iTag("EChat_CM", "[EndDataStream] general message mt = " + mt + ", developer disable default notification");
                            }

                            Intent intent = new Intent("com.landaria.echatsdk.action.SDK_LOCAL_MSG_NEW_MSG");
                            intent.setPackage(EChatCore.getInstance().getApplication().getPackageName());

                            SDKMessage message = new SDKMessage();
                            message.setTitle(title);
                            message.setContent(content);
                            message.setCompanyId(toInt(companyId));
                            message.setCompanyName(companyName);
                            message.setInterval(interval);
                            message.setMsgType(msgType);
                            message.setTimestamp(createTime);

                            intent.putExtra("extra_new_message", message);

                            EChatCore.getInstance().getApplication().sendBroadcast(intent);
                        } else {

                            if (DebugFlags.verbose) {
                                LogUtils.iTag("EChat_CM", "[EndDataStream] general message mt = " + mt + ", use default notification");
                            }

                            EChatPushData chatPushData = new EChatPushData(title, content, companyName,
                                    toInt(companyId), createTime, "", newCount);
                            // The notification manager is obtained per company id.
                            EChatNotificationManager.getInstance(toInt(companyId)).setPushData(chatPushData).show();
                        }
                    }
                } else {
                    // 不需要推送的，但是要更新最后一条消息
                    if (DebugFlags.verbose) {
                        LogUtils.iTag("EChat_CM", "[EndDataStream] general message mt = " + mt + " no need push notification, only update last message");
                    }
                    Chat chat = chatRepository.findByVisitorAndCompany(visitorId, companyId);
                    chat.setLastMessage(content);
                    chat.setUpdateTime(createTime);
                    chatRepository.updateChat(chat);
                }
            } else {
                if (EChatCore.isChatTop()
                        && isRealTimeForward(bin) && isForceForward(bin)) {
                    if (DebugFlags.isLogEnabled()) {
                        LogUtils.iTag("EChat_CM", "[EndDataStream] general message force forward mt = " + mt + ", mid = " + mid + ", bin = " + bin);
                    }
                    UiMessageUtils.getInstance().send(EChatConstants.HANDLE_CHAT_MESSAGE_MUST_FORWARD, null);
                } else {
                    if (DebugFlags.isLogEnabled()) {
                        LogUtils.iTag("EChat_CM", "[EndDataStream] general message ignore mt = " + mt + ", mid = " + mid + ", bin = " + bin);
                    }
                }
                return;
            }

            // 转发订阅消息
            try {
                SDKMessage message = new SDKMessage();
                message.setTitle(title);
                message.setContent(content);
                message.setCompanyId(toInt(companyId));
                if (TextUtils.isEmpty(companyName)) {
                    Chat chat = chatRepository.findByVisitorAndCompany(visitorId, companyId);
                    message.setCompanyName(chat.getTitle());
                }
                message.setInterval(-1);
                message.setMsgType(msgType);
                message.setTimestamp(createTime);

                EChatMsgSubManager.sendBroadcastSubscribeMsg(EChatCore.getInstance().getApplication(), message);
            } catch (Exception e) {
                if (DebugFlags.verbose)
                    LogUtils.eTag("EChat_CM", "stop forward sub message", e);
            }
        }
    }

    /**
     * 解析生成通知对应内容
     */
    public final I18nRulesUtils.Result<String, String, Integer, Integer> buildNotificationContent(Long companyId, Map<String, Object> data) {
        // 获取对应客服
        String staffId = toText(getMapValue(data, "staffId"));
        Staff staff = EChatCore.getInstance().getStaffsRepository().getStaff(companyId, staffId);

        // The copy lets the nickname be added for the template without changing the caller's map.
        Map<String, Object> payload = new HashMap<>(data);
        if (staff != null && !TextUtils.isEmpty(staff.getStaffNickName())) {
            payload.put("staffNickName", staff.getStaffNickName());
        } else {
            try {
                // With no staff found or an empty nickname, the localized default staff label is
                // used.
                payload.put("staffNickName", Utils.getApp().getString(R.string.echat_staff));
            } catch (Exception e) {
                Log.e("EChat_CM", "parseMessage staffNickName", e);
            }
        }
        try {
            // Any exception in building the text yields null rather than propagating.
            return I18nRulesUtils.getInstance(Utils.getApp()).buildNotificationText(Collections.unmodifiableMap(payload));
        } catch (Exception e) {
            LogUtils.eTag("EChat_CM", "解析失败", e);
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public final void vibrateDevice() {
        // Vibrates for 200 ms, and only while connected. The permission lint check is suppressed
        // and any error is ignored.
        if (EChatCore.getInstance().isConnected()) {
            try {
                VibrateUtils.vibrate(200);
            } catch (Exception ignore) {
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final void handleLegacyMessage(Map<String, Object> data) {

        if (DebugFlags.isConnectDebug())
            LogUtils.iTag("EChat_CM", "onMessage: data -> " + GsonUtils.toJson(data));

        // 消息传入
        Object binObj = getMapValue(data, "bin");

        if (binObj == null) {
            return;
        }

        int bin = toInt(binObj);
        Long companyId = toLong(getMapValue(data, "companyId"));

        // bin 0 is neither stored nor forwarded.
        if (bin == 0) {
            if (DebugFlags.verbose)
                LogUtils.iTag("EChat_CM", "bin == 0, service message no to save and forward");
            return;
        }

        // Legacy bin is a bit set. Bit 2 marks a config message, which is only stored and never
        // notified; the other bits are read in the else branch below. For example, bin 0x1C (28)
        // has bits 4, 8 and 0x10 set with bit 1 clear. Such a message is stored and forwarded, and
        // it raises a notification when no SDK screen is on top.
        if ((bin & 2) > 0) // 配置消息
        {
            String mt = toText(getMapValue(data, "mt"));
            LogUtils.iTag("EChat_CM", String.format("Config Message: %s Save to Db -> %s", mt, GsonUtils.toJson(data)));
            // Legacy config rows need a non-zero companyId and a non-empty mt. isForward is always
            // 0 here, whatever the bin.
            if (companyId != 0L && !TextUtils.isEmpty(mt)) {
                List<ConfigMessage> messages = EChatCore.getInstance().getSessionRepository().findMessagesByType(EChatCore.getInstance().getVisitorId(), companyId, mt);
                if (messages.size() > 0) {
                    ConfigMessage configMessage = messages.get(0);
                    configMessage.setData(data);
                    configMessage.setIsForward(0);
                    configMessage.updateTm();
                    EChatCore.getInstance().getSessionRepository().updateMessage(configMessage);
                    if (messages.size() > 1) {
                        // Matches beyond the first are deleted one at a time, keeping one row per
                        // visitor, company and mt.
                        for (int i = 1; i < messages.size(); i++) {
                            EChatCore.getInstance().getSessionRepository().deleteMessage(messages.get(i));
                        }
                    }
                } else {
                    ConfigMessage configMessage = new ConfigMessage(EChatCore.getInstance().getVisitorId(), companyId, data, mt);
                    configMessage.setIsForward(0);
                    configMessage.updateTm();
                    EChatCore.getInstance().getSessionRepository().insertMessage(configMessage);
                }
            }
        } else {
            ChatMessage chatMessage;

            boolean forward = (bin & 8) > 0;
            boolean mustForward = (bin & 0x20) > 0;
            boolean saveMessage = (bin & 4) > 0;
            // The notification below is shown only when this flag is false, that is when bit 1 is
            // clear; a set bit 1 keeps the message silent.
            boolean notSilent = (bin & 1) > 0;
            boolean lastMessage = (bin & 0x10) > 0;

            String mt = toText(getMapValue(data, "mt"));
            String staffId = toText(getMapValue(data, "staffId"));
            Long createTime = toLong(getMapValue(data, "tm"));

            // createTime feeds the unread update, the unread broadcast and the notification. When
            // tm is missing or not positive it falls back to SystemClock.elapsedRealtime(), which
            // is milliseconds since boot. The stored row uses createTime1 instead.
            if (createTime == null || createTime <= 0) {
                createTime = SystemClock.elapsedRealtime();
            }

            String title = null;
            String content = null;
            Integer interval = null;
            Integer msgType = null;

            // Notification text is built for saved or forwarded messages. If building fails, the
            // four values stay null.
            if (saveMessage || forward || (bin & 2) > 0) {
                // 获取对应客服
                Staff staff = EChatCore.getInstance().getStaffsRepository().getStaff(Long.valueOf(companyId.longValue()), staffId);

                Map<String, Object> payload = new HashMap<>(data);
                if (staff != null && !TextUtils.isEmpty(staff.getStaffNickName())) {
                    payload.put("staffNickName", staff.getStaffNickName());
                } else {
                    payload.put("staffNickName", Utils.getApp().getString(R.string.echat_staff));
                }
                try {
                    I18nRulesUtils.Result<String, String, Integer, Integer> result = I18nRulesUtils.getInstance(Utils.getApp()).buildNotificationText(Collections.unmodifiableMap(payload));
                    title = result.first;
                    content = result.second;
                    interval = result.third;
                    msgType = result.fourth;
                } catch (Exception e) {
                    LogUtils.eTag("EChat_CM", "解析失败", e);
                }
            }

            // createTime1 is only for the stored or forwarded row, and a tm of 0 is replaced with
            // the current wall-clock time.
            Long createTime1 = toLong(getMapValue(data, "tm"));
            if (createTime1 == 0L) {
                createTime1 = TimeUtils.getNowMills();
            }
            // 需要存储的消息，保存到数据库
            if (saveMessage) {
                LogUtils.iTag("EChat_CM", String.format("Chats Message: %s Save to Db -> %s, isForward:%d", mt, GsonUtils.toJson(data), forward ? 0 : 1));
                chatMessage = new ChatMessage();
                chatMessage.setVisitorId(EChatCore.getInstance().getVisitorId());
                chatMessage.setCompanyId(toInt(companyId));
                chatMessage.setData(data);
                chatMessage.setMid(toInt(getMapValue(data, "mid")));
                chatMessage.setMt(mt);
                chatMessage.setIsForward(forward ? 0 : 1);
                chatMessage.setShow(1);
                if (!TextUtils.isEmpty(getIdentityKey())) {
                    chatMessage.setIdentityKey(getIdentityKey());
                }
                chatMessage.setCreateTime(createTime1);
                chatMessage.updateTm();
                EChatCore.getInstance().getMessageRepository().saveMessage(chatMessage);
                EChatCore.getInstance().getChatRepository().updateHide(chatMessage.getVisitorId(), chatMessage.getCompanyId(), 0);

            } else if (forward && EChatCore.isChatTop()) { // 只需要实时转发，不需要存储
                // 处理转发
                chatMessage = new ChatMessage();
                chatMessage.setVisitorId(EChatCore.getInstance().getVisitorId());
                chatMessage.setCompanyId(toInt(companyId));
                chatMessage.setData(data);
                chatMessage.setMid(toInt(getMapValue(data, "mid")));
                chatMessage.setMt(mt);
                chatMessage.setIsForward(0);
                chatMessage.setShow(1);
                if (!TextUtils.isEmpty(getIdentityKey())) {
                    chatMessage.setIdentityKey(getIdentityKey());
                }
                chatMessage.setCreateTime(createTime1);
                int msgId = EChatConstants.HANDLE_CHAT_MESSAGE_ONLY_FORWARD;
                // 强制转发
                if (mustForward) {
                    msgId = EChatConstants.HANDLE_CHAT_MESSAGE_MUST_FORWARD;
                }
                UiMessageUtils.getInstance().send(msgId, chatMessage);
            } else {
                // 没必要转发的消息，或者不在转发界面的消息不做处理
                if (DebugFlags.verbose)
                    Log.i("EChat_CM", "chat message not to do");
                return;
            }

            // By this point the message is already saved or forwarded. A non-positive companyId
            // only skips the chat, notification and subscription steps.
            if (companyId <= 0) {
                if (DebugFlags.verbose) {
                    Log.e("EChat_CM", "??? 对话消息又没有了companyId gao shen me");
                }
                return;
            }

            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(chatMessage.getVisitorId(), chatMessage.getCompanyId());

            // The unread, notification and last-message steps run only for saved messages.
            // Forward-only messages go straight to the subscription broadcast.
            if (saveMessage) {
                // 如果消息列表在前台，不显示推送通知
                boolean isMessageBoxTop = ActivityUtils.getTopActivity() instanceof MessageBoxActivity;
                boolean isActivityTop = EChatCore.isChatTop();
                // 需要推送通知才显示
                if (lastMessage && forward) {
                    int newCount = 0;
                    // Same rule as the version 2 path: with this company's chat screen on top, the
                    // unread count is incremented by 0.
                    if (isActivityTop && EChatCore.getInstance().getCurrentCompanyId() == (toLong(getMapValue(data, "companyId")))) {
                        // 当前公司的对话界面在前台，不增加未读数
                        EChatCore.getInstance().getChatRepository().incrementUnreadAndUpdateMessage(chatMessage.getVisitorId(), chatMessage.getCompanyId(), 0, content, createTime);
                    } else {
                        // 增加未读数并通知
                        EChatCore.getInstance().getChatRepository().incrementUnreadAndUpdateMessage(chatMessage.getVisitorId(), chatMessage.getCompanyId(), 1, content, createTime);
                        newCount = EChatCore.getInstance().getChatRepository().getUnreadCount(chatMessage.getVisitorId(), chatMessage.getCompanyId());

                        Intent intent = new Intent("com.landaria.echatsdk.action.SDK_UNREAD_CHANGE");
                        intent.putExtra("extra_unread_change", newCount);
                        intent.putExtra("extra_companyid", companyId.intValue());
                        intent.putExtra("extra_unread_time", createTime);
                        intent.setPackage(EChatCore.getInstance().getApplication().getPackageName());
                        EChatCore.getInstance().getApplication().sendBroadcast(intent);
                    }

                    // Notifications are raised only when neither the message box nor a chat screen
                    // is on top.
                    if (!isMessageBoxTop && !isActivityTop) {
                        // 不在界面上且未带静默标志时显示通知
                        if (!notSilent) {
                            if (newCount == 0) {
                                newCount = EChatCore.getInstance().getChatRepository().getUnreadCount(chatMessage.getVisitorId(), chatMessage.getCompanyId());
                            }

                            if (EChatCore.getInstance().isDefaultNotificationDisabled()) {
                                if (DebugFlags.verbose) {
                                    LogUtils.iTag("EChat_CM", "[DEBUG]告知开发者 有了新消息 ");
                                }

                                Intent intent = new Intent("com.landaria.echatsdk.action.SDK_LOCAL_MSG_NEW_MSG");
                                intent.setPackage(EChatCore.getInstance().getApplication().getPackageName());

                                SDKMessage message = new SDKMessage();
                                message.setTitle(title);
                                message.setContent(content);
                                message.setCompanyId(toInt(companyId));
                                message.setCompanyName(chat.getTitle());
                                message.setInterval(interval);
                                message.setMsgType(msgType);
                                message.setTimestamp(createTime);

                                intent.putExtra("extra_new_message", message);

                                EChatCore.getInstance().getApplication().sendBroadcast(intent);
                            } else {
                                if (DebugFlags.verbose) {
                                    LogUtils.iTag("EChat_CM", "[DEBUG]有了新消息 使用默认推送");
                                }
                                EChatPushData chatPushData = new EChatPushData(title, content, chat.getTitle(), toInt(companyId), createTime, "", newCount);
                                EChatNotificationManager.getInstance(toInt(companyId)).setPushData(chatPushData).show();
                            }
                        }
                    } else {
                        // 有连接，且在消息列表或非当前公司时振动
                        if (EChatCore.getInstance().isConnected() && (isMessageBoxTop || EChatCore.getInstance().getCurrentCompanyId() != toLong(getMapValue(data, "companyId")))) {
                            try {
                                VibrateUtils.vibrate(200);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // 不需要显示的消息，只更新最后一条消息
                    chat.setLastMessage(content);
                    chat.setUpdateTime(createTime);
                    EChatCore.getInstance().getChatRepository().updateChat(chat);
                }
            }

            try {
                SDKMessage message = new SDKMessage();
                message.setTitle(title);
                message.setContent(content);
                message.setCompanyId(toInt(companyId));
                // chat may be null here, and the company name is then left unset.
                if (chat != null) {
                    message.setCompanyName(chat.getTitle());
                }
                message.setInterval(-1);
                message.setMsgType(msgType);
                message.setTimestamp(createTime);

                EChatMsgSubManager.sendBroadcastSubscribeMsg(EChatCore.getInstance().getApplication(), message);
            } catch (Exception e) {
                if (DebugFlags.verbose)
                    LogUtils.eTag("EChat_CM", "stop forwartd sub message", e);
            }
        }
    }

    public final void logInfo(String tag, String msg) {
        // 4 is android.util.Log.INFO.
        log(4, tag, msg);
    }

    public final void log(int type, String tag, String msg) {
        LogUtils.log(type, tag, msg);
    }
}
