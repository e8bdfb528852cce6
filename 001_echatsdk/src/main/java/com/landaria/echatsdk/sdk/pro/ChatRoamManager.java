/*
 * Keeps a visitor's stored talk list and messages in step with the server. A single instance posts
 * sync and roam events to a handler on its own background looper, and each event starts a worker
 * task that calls HTTP endpoints, feeds returned messages to the data streams and rewrites talk
 * rows. currentEvent, guarded by LOCK, holds the event in progress (0 when idle) and gates new
 * requests, so callers use requestTouchSync or requestRoam instead of posting directly. Touch sync
 * runs syncMessages; a roam runs pullLastFullHistory, which on success queues a websocket roam
 * that runs fetchFullMessage. Paging back through history goes through getHistoryMessageWithRoam,
 * which repairs the talk list with requestHistoryList, fills unroamed talks with
 * requestFullMessages and finally answers from the database as a forwardHistoryMessage JSON
 * string.
 */
package com.landaria.echatsdk.sdk.pro;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.ActivityUtils;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.core.utils.MapDeserializerDoubleFix;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.data.DataStreamFactory;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.Talk;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.model.api.Result;
import com.landaria.echatsdk.model.api.RoamData;
import com.landaria.echatsdk.model.api.RoamHistory;
import com.landaria.echatsdk.model.api.SyncData;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.utils.ClientInformationInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks are the units handled here: each has a group id "type_id", a mid range, a datetime,
 * isCurrent and isRoam flags, and a preTalkGroupId naming the entry that came after it in the
 * server's history list. The stored talks therefore form a chain, which the roam code checks for
 * breaks.
 */
public class ChatRoamManager {

    /**
     * Tag passed with the sync and roam log lines of this class.
     */
    public static final String SYNC_TAG = "EChat_Sync";
    /**
     * Singleton slot filled lazily by getInstance; volatile so the double-checked lock publishes a
     * fully built manager to other threads.
     */
    public static volatile ChatRoamManager instance;

    /**
     * Guards currentEvent and the check-then-post in sendEventWithData, so two threads cannot both
     * see an event as absent and post it twice.
     */
    public static Object LOCK = new Object();

    /**
     * Event codes are consecutive: force-run 100, touch sync 101, roam 102, websocket roam 103,
     * NEXT_EVENT 104; a currentEvent of 0 means no event runs. FORCE_RUN_EVENT carries the real
     * event code in Message.obj and keeps re-posting itself every 200 ms until currentEvent is
     * back to 0.
     */
    public static int FORCE_RUN_EVENT = 100;
    public static int EVENT_TOUCH_SYNC = FORCE_RUN_EVENT + 1;
    public static int EVENT_ROAM = EVENT_TOUCH_SYNC + 1;

    public static int EVENT_WEBSOCKET_ROAM = EVENT_ROAM + 1;
    public static int NEXT_EVENT = EVENT_WEBSOCKET_ROAM + 1;

    /**
     * Result error codes: CODE_FAILED for an HTTP success whose body reports failure or an empty
     * result, which several callers tolerate; CODE_REQUEST_ERROR for a non-2xx status;
     * CODE_SINGLE_RECORD when a history page holds only the already complete reference talk.
     */
    public static int CODE_FAILED = 1;
    public static int CODE_REQUEST_ERROR = 2;
    public static int CODE_SINGLE_RECORD = 3;
    /**
     * Handler on the MessageSyncManager looper; it only dispatches events, while the network work
     * runs in ThreadUtils CPU-pool tasks.
     */
    public final MessageHandler handler;

    /**
     * Picks a data stream by message type (the mt field) and hands it each message from the sync
     * and full-message replies.
     */
    public final DataStreamFactory dataStreamFactory = new DataStreamFactory();
    /**
     * Reads the messages of the roam and sync replies with whole numbers kept as Long, as the data
     * streams get them from CometD.
     */
    public final Gson messageGson = new GsonBuilder()
            .registerTypeAdapter(GsonUtils.getMapType(String.class, Object.class), new MapDeserializerDoubleFix())
            .create();
    /**
     * Shared client for the three endpoints; each call passes through
     * ClientInformationInterceptor.
     */
    public final OkHttpClient httpClient;

    /**
     * Optional hook asked by syncMessages whether to send the finish status; when null, finish
     * counts as wanted.
     */
    public SettingsCallback settingsCallback;

    /**
     * Set by setH5InterfaceVersion; isH5InterfaceSupported reports true for any value above 0.
     */
    public int h5InterfaceVersion = 0;
    /**
     * Read by the roam event task through isRoamEnabledOn; while false, a roam event resets
     * currentEvent to 0 without any network call.
     */
    public boolean roamEnabled = false;

    /**
     * Code of the event in progress, 0 when idle; the class reads and writes it through the
     * accessors under LOCK.
     */
    public int currentEvent;

    /**
     * 记录已同步消息的公司
     */
    public final ArrayMap<Long, Boolean> companyRoamFlags = new ArrayMap<>();

    /**
     * 设置当前的同步状态
     */
    public final void setCurrentEvent(int currentStatus) {
        // Written under LOCK so getCurrentEvent and the request gates on other threads see it at
        // once; handlers set the event code when work starts and the tasks set 0 when it ends.
        synchronized (LOCK) {
            currentEvent = currentStatus;
        }
    }

    /**
     * 获取当前漫游状态
     */
    public int getCurrentEvent() {
        synchronized (LOCK) {
            return currentEvent;
        }
    }

    /**
     * Posts event to the handler unless a message with the same code is already queued, in which
     * case the request is dropped and logged; obj rides in Message.obj and a delay of 0 posts at
     * once. The Looper has already taken a message off the queue while it is handled, so a branch
     * re-posting its own code, as the force-run loop does, is not blocked. Exceptions are logged,
     * not thrown.
     */
    public final void sendEventWithData(int event, Object obj, long delay) {
        try {
            synchronized (LOCK) {
                if (!handler.hasMessages(event)) {
                    if (obj != null) {
                        Message message = Message.obtain();
                        message.what = event;
                        message.obj = obj;
                        if (delay == 0) {
                            handler.sendMessage(message);
                        } else {
                            handler.sendMessageDelayed(message, delay);
                        }
                    } else {
                        if (delay == 0) {
                            handler.sendEmptyMessage(event);
                        } else {
                            handler.sendEmptyMessageDelayed(event, delay);
                        }
                    }
                } else {
                    logSyncText(SYNC_TAG, "this event is running  -  " + event);
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(SYNC_TAG, e);
        }
    }

    /**
     * Posts without a payload; sendEvent below does the same with no delay.
     */
    public final void sendEventDelayed(int event, long delay) {
        sendEventWithData(event, null, delay);
    }

    public final void sendEvent(int event) {
        sendEventWithData(event, null, 0);
    }


    /**
     * Starts a dedicated HandlerThread named MessageSyncManager before asking for its looper, so
     * handler is bound to a running thread.
     */
    public ChatRoamManager() {
        HandlerThread sync = new HandlerThread("MessageSyncManager");
        sync.start();
        handler = new MessageHandler(sync.getLooper());
        // 10 s connect and 20 s read limits; a write timeout of 0 means OkHttp applies none, and
        // connection failures are retried.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new ClientInformationInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * Double-checked locking on the class object: the unsynchronised first check keeps later calls
     * lock-free, the second stops two threads from each building a manager.
     */
    public static ChatRoamManager getInstance() {
        if (instance == null) {
            synchronized (ChatRoamManager.class) {
                if (instance == null) {
                    instance = new ChatRoamManager();
                }
            }
        }
        return instance;
    }

    public void setSettingsCallback(SettingsCallback settingsCallback) {
        this.settingsCallback = settingsCallback;
    }

    /**
     * 请求 EV_TOUCH_SYNC 事件
     */
    public boolean requestTouchSync() {
        // Only a running touch sync refuses the request; a roam in progress does not, so sync and
        // roam can overlap. Returns true whenever a post was attempted, even if sendEventWithData
        // then drops it because one is already queued.
        if (getCurrentEvent() != EVENT_TOUCH_SYNC) {
            sendEventDelayed(EVENT_TOUCH_SYNC, 0);
            return true;
        } else {
            logSyncText(SYNC_TAG, "The EV_TOUCH_SYNC event running, cannot perform message synchronization.");
            return false;
        }
    }

    /**
     * 请求 EV_ROAM 事件
     */
    public boolean requestRoamSync() {
        return requestRoam(false);
    }

    /**
     * 请求 EV_ROAM 事件
     * @param forceRun 提供一个延迟重试代码
     */
    public boolean requestRoam(boolean forceRun) {
        // Both roam phases count as running: EVENT_ROAM and the EVENT_WEBSOCKET_ROAM it queues.
        // When one runs and forceRun is set, a FORCE_RUN_EVENT carrying EVENT_ROAM is posted 200
        // ms out; the handler keeps deferring it by 200 ms until currentEvent is 0 and then posts
        // EVENT_ROAM. Without forceRun the request is refused with false.
        int event = getCurrentEvent();
        if (event != EVENT_ROAM && event != EVENT_WEBSOCKET_ROAM) {
            sendEventDelayed(EVENT_ROAM, 0);
            return true;
        } else {
            if (forceRun) {
                sendEventWithData(FORCE_RUN_EVENT, EVENT_ROAM, 200);
                logSyncText(SYNC_TAG, "[MessageRoam] delay 200ms force run roam");
                return true;
            }
            logSyncText(SYNC_TAG, "The proactively obtain roaming data event running, cannot perform message synchronization. \n" +
                    "[MessageRoam] event -> " + event);
            return false;
        }
    }

    /**
     * 判断当前执行的事件是否为主动漫游事件
     */
    public boolean isRoamEventRunning() {
        // Same test requestRoam applies before refusing a roam.
        int event = getCurrentEvent();
        return event == EVENT_ROAM ||
                event == EVENT_WEBSOCKET_ROAM;
    }

    /**
     * Runs syncMessages on the ThreadUtils CPU pool. currentEvent is reset to 0 at the end of the
     * background work and again in every outcome callback, so a thrown IOException or a cancel
     * still frees the touch-sync gate that the handler closed.
     */
    public final void startSyncTask() {
        ThreadUtils.executeByCpu(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                syncMessages();
                // 同步结束，将状态设置为 - 默认
                setCurrentEvent(0);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                logSyncText(SYNC_TAG, "message sync task over");
                setCurrentEvent(0);
            }

            @Override
            public void onCancel() {
                logSyncPriorityText(Log.WARN, SYNC_TAG, "message sync task cancel");
                setCurrentEvent(0);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag(SYNC_TAG, "message sync task error", t);
                // sendSyncStatusOn routes to reportErrorAndStop, so a failed sync reaches the JS
                // side as errorAndStop with the exception message.
                sendSyncStatusOn(ChatRoamManager.this, "网络问题 -> " + t.getLocalizedMessage());
                setCurrentEvent(0);
            }
        });
    }

    /**
     * 提供一个错误退出逻辑同步的代码，并且不允许再继续同步
     */
    public final void reportErrorAndStop(String msg) {
        // Sends action errorAndStop with msg as reason; the task failure callbacks reach it
        // through sendSyncStatusOn, and syncMessages calls it on an HTTP error.
        sendSyncStatus("errorAndStop", msg);
    }

    /**
     * 发送 syncMessage 的同步信息
     */
    public final void sendSyncStatus(String action, String reason) {
        // Builds {functionName: syncMessage, value: {action, reason}} and posts its JSON on the UI
        // message bus under HANDLE_FORWARD_TO_ECHATJS_CONNECT, the channel fetchFullMessage also
        // uses for pushed history.
        Map<String, Object> target = new HashMap<>();
        Map<String, Object> value = new HashMap<>();
        value.put("action", action);
        value.put("reason", reason);
        target.put("functionName", "syncMessage");
        target.put("value", value);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_TO_ECHATJS_CONNECT, GsonUtils.toJson(target));
    }

    /**
     * 请求完整的历史记录
     *
     * @param chat 对话
     * @return 是否成功
     */
    @WorkerThread
    public final boolean pullLastFullHistory(Chat chat) throws IOException {
        // Runs inside the roam task. Returns true only after the server history was merged into
        // the talk list and EVENT_WEBSOCKET_ROAM was queued; a null chat, a skipped request, an
        // empty or failed body and a non-2xx status return false. An IOException from the call
        // propagates, making the task fail and report errorAndStop.
        if (chat == null) {
            logSyncText(SYNC_TAG, "[MessageRoam] getLastFullHistory, chat is null");
            return false;
        }

        TalkRepository pRep = EChatCore.getInstance().getChatInfoRepository();
        // Goes ahead only if hasCurrentTalk(visitor, company, 0) or existsTalk reports true; when
        // both are false the request is skipped.
        boolean singleTalk = pRep.hasCurrentTalk(chat.getVisitorId(), chat.getCompanyId(), 0);
        if (!singleTalk) {
            logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory] talk_list 数据完整，不存在字段缺失的history");
            if (!pRep.existsTalk(chat.getVisitorId(), chat.getCompanyId())) {
                logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory] talk_list 数据完整 最近一条数据不需要更新，忽略本次主动获取请求");
                return false;
            }
        }
        Long companyId = chat.getCompanyId();
        logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory][params] appId -> " + EChatCore.getInstance().getCompanyKey());
        logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory][params] appSecret -> ******");
        logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory][params] encryptVId -> " + EChatCore.getInstance().getEncryptVid());
        logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory][params] metaData -> " + EChatCore.getInstance().getMetaData());
        logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory][params] companyId -> " + companyId);
        logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory][params] pageSize -> 20");
        // No talkGroupDatetime and no pageSize are passed, so the form omits the datetime and
        // requestHistoryListApi sends its default pageSize of 10.
        Response fullHistoryResponse = requestHistoryListApi(
                EChatCore.getInstance().getCompanyKey(),
                EChatCore.getInstance().getAppKey(),
                String.valueOf(companyId),
                EChatCore.getInstance().getEncryptVid(),
                null,
                EChatCore.getInstance().getMetaData(),
                null,
                "[getLastFullHistory]");

        if (fullHistoryResponse.isSuccessful()) {
            // string() reads and closes the body, so only the non-2xx branch closes the response
            // itself.
            String result = fullHistoryResponse.body().string();
            logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory] 请求接口成功 -> " + result);
            java.lang.reflect.Type type = GsonUtils.getType(Result.class, GsonUtils.getListType(RoamHistory.class));
            Result<List<RoamHistory>> listResult = GsonUtils.fromJson(result, type);

            if (listResult.isSuccessful() && listResult.getResult() != null && !listResult.getResult().isEmpty()) {
                logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory] 执行History简化数据解析和更新 ");
                // 得到全量数据，遍历
                List<Talk> insertTalkList = null;
                // Each history entry is linked to the one after it: parseTalk reads the group id,
                // mids and datetime, and the next entry's group id becomes its preTalkGroupId.
                // Example: entries 1_9_80_90_5 then 1_8_60_70_4 give talk 1_9 with pre 1_8, while
                // 1_8, being last, keeps any pre it already had or gets none.
                for (RoamHistory useRecord : listResult.getResult()) {
                    List<Talk> oldTalkList = pRep.getTalksByVisitorCompany(chat.getVisitorId(), useRecord.getCompanyId());
                    Map<String, Talk> localListMap = new HashMap<>();
                    for (Talk talk : oldTalkList) {
                        localListMap.put(talk.getTalkGroupId(), talk);
                    }
                    insertTalkList = new ArrayList<>();
                    for (int i = 0; i < useRecord.getHistory().size(); i++) {
                        String current = useRecord.getHistory().get(i);
                        String next = null;
                        if (i + 1 < useRecord.getHistory().size()) {
                            next = useRecord.getHistory().get(i + 1);
                        }
                        Talk cTalk = parseTalk(current);
                        Talk nTalk = parseTalk(next);
                        if (cTalk == null) {
                            continue;
                        }
                        Talk cTemp = localListMap.get(cTalk.getTalkGroupId());
                        // A known group keeps its stored row and flags but takes the server's mid
                        // range and datetime; an unknown group is added with the chat's company,
                        // visitor and chat id.
                        if (cTemp != null) {
                            // 本地存在这个Talk
                            cTemp.setMinMid(cTalk.getMinMid());
                            cTemp.setMaxMid(cTalk.getMaxMid());
                            cTemp.setTalkDatetime(cTalk.getTalkDatetime());
                            if (nTalk != null) {
                                cTemp.setPreTalkGroupId(nTalk.getTalkGroupId());
                            }
                            insertTalkList.add(cTemp);
                            logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory]  update local talk -> " + GsonUtils.toJson(cTemp));
                        } else {
                            // 这个 Talk 不存在
                            cTalk.setCompanyId(chat.getCompanyId());
                            cTalk.setVisitorId(chat.getVisitorId());
                            cTalk.setChatId(chat.getEchatId());
                            if (nTalk != null) {
                                cTalk.setPreTalkGroupId(nTalk.getTalkGroupId());
                            }
                            insertTalkList.add(cTalk);
                            logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory]  save new talk -> " + GsonUtils.toJson(cTalk));
                        }
                    }
                    // Saved once per company record, after its whole history list has been merged.
                    pRep.insertTalks(insertTalkList);
                }
                // countCurrentTalks is only logged here; no rows are changed by it.
                int remaining = pRep.countCurrentTalks(chat.getVisitorId(), chat.getCompanyId(), 0);
                logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory] remove incomplete data size -> " + remaining);
                logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory] 来自Websocket的请求，需要主动判断是否在对话窗口，主动拉去数据");
                // The chat travels in Message.obj; the websocket-roam branch casts it back, runs
                // fetchFullMessage and resets currentEvent to 0 when that task ends.
                sendEventWithData(EVENT_WEBSOCKET_ROAM, chat, 0);
                return true;
            } else {
                String errorMsg = "[MessageRoam][getLastFullHistory] 后端数据可能有异常/历史记录为空/历史记录超出获取的时间, " +
                        "请求对话历史列表失败, companyId -> " + companyId + ", " + "visitorId" + chat.getVisitorId();
                logSyncPriorityText(Log.WARN, SYNC_TAG, errorMsg);
                // The remaining count is logged only when the body reported success with an empty
                // list.
                if (listResult.isSuccessful()) {
                    int remaining = pRep.countCurrentTalks(chat.getVisitorId(), chat.getCompanyId(), 0);
                    logSyncPriorityText(Log.WARN, SYNC_TAG, "[MessageRoam][getLastFullHistory]  remove incomplete data size -> " + remaining);
                }
                EChatCoreUtils.nativeDebug(errorMsg);
            }
        } else {
            logSyncText(SYNC_TAG, "[MessageRoam][getLastFullHistory]  request fail, http code ->" + fullHistoryResponse.code());
            EChatCoreUtils.nativeDebug("[MessageRoam][getLastFullHistory]  请求接口失败，次数超过三次，停止获得历史记录history, http code ->" + fullHistoryResponse.code());
            fullHistoryResponse.close();
        }
        return false;
    }

    /**
     * Websocket 有 full 命令的之后，需要主动判断是否在对话窗口，主动拉去数据
     */
    @WorkerThread
    public final void fetchFullMessage(Chat chat) throws IOException {
        // Fills talks that have no messages stored yet for the chat and, only when the chat screen
        // is in front and the reply covers the current company, pushes the loaded messages to the
        // JS side. A failed full-message reply throws IOException, which the websocket-roam task
        // turns into errorAndStop before resetting currentEvent.
        if (chat == null) {
            logSyncText(SYNC_TAG, "[MessageRoam][GetFullMessage] chat is null");
            return;
        }

        // 取出最近的 talk 记录
        List<Talk> talkList = EChatCore.getInstance().getChatInfoRepository().getRecentTalks(chat.getEchatId(), 11);
        if (talkList != null && !talkList.isEmpty()) {
            Talk currentTalk = null;
            int startIndex = 0;
            // Finds the first talk that is not current; example flags current, history, history
            // give startIndex 1. If every talk is current, currentTalk ends as the last one and
            // startIndex stays 0.
            for (int a = 0; a < talkList.size(); a++) {
                currentTalk = talkList.get(a);
                if (!currentTalk.isCurrent()) {
                    startIndex = a;
                    break;
                }
            }
            // If that talk is already roamed its messages are stored, so no request is made.
            if (currentTalk != null && currentTalk.isRoam()) {
                logSyncText(SYNC_TAG, "[MessageRoam][GetFullMessage] last talk is roam, no need to get full message");
                return;
            }

            logSyncText(SYNC_TAG, "[MessageRoam][GetFullMessage] talkList size -> " + talkList.size());
            // 收集未漫游的 talk 参数
            List<String> params = new ArrayList<>();
            // Collects consecutive unroamed talks from startIndex, stopping at the first roamed
            // one; each becomes companyId_talkGroupId_talkDatetime, so company 7, group 1_55 and
            // datetime 1000 give 7_1_55_1000, and the list is joined with commas.
            for (int index = startIndex; index < talkList.size(); index++) {
                Talk talk = talkList.get(index);
                if (talk.isRoam()) {
                    break;
                }
                params.add(talk.getCompanyId() + "_" + talk.getTalkGroupId() + "_" + talk.getTalkDatetime());
            }

            String vId = EChatCore.getInstance().getVisitorId();
            String paramList = String.join(",", params);
            Result<Object> objectResult = requestFullMessages(vId,
                    EChatCore.getInstance().getCompanyKey(),
                    EChatCore.getInstance().getAppKey(),
                    EChatCore.getInstance().getEncryptVid(),
                    EChatCore.getInstance().getMetaData(),
                    paramList,
                    "20",
                    "[Active-GetFullMessage]");
            if (objectResult.isSuccessful()) {
                // The success value is requestFullMessages' map from company id to the lowest
                // positive mid it saw; a later record for the same company overwrote an earlier
                // one.
                ArrayMap<Long, Long> result = (ArrayMap<Long, Long>) objectResult.getResult();
                Long currentMinMid = result.get(EChatCore.getInstance().getCurrentCompanyId());
                // 只有在对话窗口时才进行推送
                if (result.containsKey(EChatCore.getInstance().getCurrentCompanyId()) & isChatActivityForeground()) {
                    // 在对话窗口，需要触发 forwardHistoryMessage 返回前端
                    logSyncText(SYNC_TAG, "[MessageRoam][Active-GetFullMessage] forwardHistoryMessage action = roam");

                    // With fewer than three talks fetched the page may come out short, so the
                    // start mid moves to the talk two places after startIndex, clamped to the list
                    // end. Example: startIndex 1 and 3 talks give index min(3, 2) = 2, whose
                    // minMid is used.
                    if(params.size()<3){
                        // 将currentMinMid 改写成第三个历史对话的数据
                        final String format = "[MessageRoam][Active-GetFullMessage] forward, paramList size < 3, 可能不能填充满一整页，currentMinMid更换为第三个历史对话的 \n    old currentMinMid -> %s";
                        StringBuilder builder = new StringBuilder(String.format(format, currentMinMid));
                        Talk talk = talkList.get(Math.min(startIndex + 2, talkList.size() - 1));
                        currentMinMid = talk.getMinMid();
                        builder.append("\n    new currentMinMid -> ").append(currentMinMid);
                        logSyncText(SYNC_TAG, builder.toString());
                    }
                    // 推送期间暂停转发聊天消息
                    UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, false);
                    // Loads the company's messages from currentMinMid with no upper bound (null);
                    // the list is reversed before it is sent with action roam.
                    List<ChatMessage> messages = EChatCore.getInstance().getMessageRepository().loadMessagesFromMid(
                            vId,
                            chat.getCompanyId(),
                            currentMinMid,
                            null);
                    if (!messages.isEmpty()) {
                        Collections.reverse(messages);
                        Map<String, Object> target = new HashMap<>();
                        target.put("functionName", "forwardHistoryMessage");
                        Map<String, Object> value = new HashMap<>();
                        value.put("action", "roam");
                        value.put("messages", messages);
                        target.put("value", value);
                        // Only messages with isForward 0 have their ids passed with status 1 to
                        // countByForwardStatus, the step the log describes as updating isForward
                        // to 1.
                        List<Long> echatIds = new ArrayList<>();
                        for (ChatMessage message : messages) {
                            if (message.getIsForward() == 0) {
                                echatIds.add((long) message.getEchatId());
                            }
                        }
                        logSyncText(SYNC_TAG, "[MessageRoam][Active-GetFullMessage] forward list size -> " + messages.size());
                        logSyncText(SYNC_TAG, "[MessageRoam][Active-GetFullMessage] need update isForward = 1 size -> " + echatIds.size());
                        EChatCore.getInstance().getMessageRepository().countByForwardStatus(1, echatIds);
                        // Pushed only when messages were found, while chat-message forwarding is
                        // switched back on in either case.
                        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_TO_ECHATJS_CONNECT, GsonUtils.toJson(target));
                    }
                    // 恢复允许转发聊天消息
                    UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
                }
                // A successful reply returns here whether or not anything was pushed.
                return;
            } else {
                String errorMsg = "[MessageRoam][Active-GetFullMessage] 主动请求失败，" + objectResult.getErrorMsg();
                logSyncPriorityText(Log.WARN, SYNC_TAG, errorMsg);
                throw new IOException(objectResult.getErrorMsg());
            }
        } else {
            logSyncText(SYNC_TAG, "[MessageRoam][GetFullMessage] talkList is null or empty");
        }
    }

    /**
     * Recursive core of getHistoryMessageWithRoam: walks the stored talks of the company, repairs
     * the chain or fetches more history with requestHistoryList, loads messages for unroamed talks
     * with requestFullMessages and finally answers from the database with queryLocalMessagesJson.
     * runCount counts recursive calls (0 on entry) and preIndex is the previous call's indexTalk;
     * past ten calls the recursion ends with local data if indexTalk equals preIndex and with an
     * IOException otherwise.
     */
    public final String loadHistoryWithRoam(TalkRepository talkListRepository,
                                            ChatMessageRepository messagesRepository,
                                            Chat chat,
                                            String visitorId,
                                            Long companyId,
                                            Long queryMid,
                                            int selectCount,
                                            int runCount,
                                            Talk preIndex
    ) throws IOException {
        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] locationTalkAndLoadHistoryMessage run count -> " + runCount);
        boolean needGetFullMessage = false;
        List<Talk> localTalkList = talkListRepository.getTalksByVisitorCompany(visitorId, companyId);
        int talkIndex = -1;
        // 记录用于全量拉去的导轨
        Talk indexTalk = null;
        // Unroamed talks whose messages are to be fetched; the walk stops at the first check that
        // finds more than four.
        List<Talk> preLoadTalkList = new ArrayList<>();

        // updateTalkList asks for a history request after the walk; refreshHistoryToTalkList marks
        // that request as reaching further back rather than repairing a break, which decides
        // whether an empty CODE_FAILED reply is tolerated.
        boolean updateTalkList = false;
        boolean refreshHistoryToTalkList = false;

        // First talk in list order with minMid <= queryMid, kept for the extra fetch after the
        // walk.
        Talk firstMinMidValidTalk = null;
        int firstMidValidTalkIndex = -1;
        // index is advanced only at the bottom of the body, so every break and return leaves it on
        // the talk that caused them.
        for (int index = 0; index < localTalkList.size(); ) {
            Talk temp = localTalkList.get(index);
            Talk nTemp = null;
            if (index + 1 < localTalkList.size()) {
                nTemp = localTalkList.get(index + 1);
            }

            // Only pairs of two non-current talks are checked, and never when the next talk is the
            // last in the list. Example with 5 talks: the pairs starting at 0, 1 and 2 are
            // checked, the pair 3 to 4 is not.
            if (nTemp != null && nTemp.isCurrent() == false && temp.isCurrent() == false) {
                int nextIndexInListSize = index + 1;
                if (nextIndexInListSize != (localTalkList.size() - 1)) {
                    // Two adjacent rows with the same group id: the second is passed to updateTalk
                    // and the walk restarts by recursion with runCount + 1 and the indexTalk found
                    // so far.
                    if (temp.getTalkGroupId().equals(nTemp.getTalkGroupId())) {
                        // 出现了两个相同的Talk - 需要删除,然后重新遍历
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 出现了两个相同talk，删除，并重新遍历" +
                                "\n   talk -> " + GsonUtils.toJson(temp) +
                                "\n   nextTalk -> " + GsonUtils.toJson(nTemp) +
                                "\n   index -> " + talkIndex +
                                "\n   talkList size -> " + localTalkList.size()
                        );
                        talkListRepository.updateTalk(nTemp);
                        return loadHistoryWithRoam(
                                talkListRepository,
                                messagesRepository,
                                chat,
                                visitorId,
                                companyId,
                                queryMid,
                                selectCount,
                                runCount + 1,
                                indexTalk
                        );
                    }
                    else if (temp.getPreTalkGroupId() == null || nTemp.getTalkGroupId().equals(temp.getPreTalkGroupId()) == false) {
                        // A talk whose preTalkGroupId is missing or does not name the next row
                        // marks a break; it becomes indexTalk so the history request starts from
                        // its datetime, and the walk stops.
                        updateTalkList = true;
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talk_list中间存在断层，需要重新拉取全量数据" +
                                "\n   talk -> " + GsonUtils.toJson(temp) +
                                "\n   nextTalk -> " + GsonUtils.toJson(nTemp) +
                                "\n   index -> " + index +
                                "\n   talkList size -> " + localTalkList.size()
                        );
                        // 存在断层的情况下，确定 indexTalk 为断层前一条
                        indexTalk = temp;
                        break;
                    }
                }
            }

            // 从前向后找，历史
            if (temp.getMinMid() <= queryMid && temp.getMaxMid() >= queryMid) {
                // 锁定到了历史Talk
                talkIndex = index;
                // A talk whose range holds queryMid is the anchor; range 900 to 950 with queryMid
                // 920 matches, 951 to 990 does not. An unroamed anchor needs its messages fetched
                // before anything is read.
                indexTalk = temp;
                logSyncText(SYNC_TAG, "\n[MessageRoam][getHistoryMessageWithRoam] 定位到历史talk -> " + GsonUtils.toJson(temp));
                if (!temp.isRoam()) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 定位到历史talk，未漫游，需要加载全量数据");
                    //定位到历史talk，未漫游，需要加载全量数据
                    preLoadTalkList.add(temp);
                    needGetFullMessage = true;
                }
            }

            // 特殊记录第一个 min_mid <= queryMid 的 talk 和 index
            if (temp.getMinMid() <= queryMid && firstMinMidValidTalk == null) {
                // Only the first talk in list order with minMid <= queryMid is recorded; its
                // maxMid is tested after the walk.
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 特殊记录 - 首次定位到minMid <= queryMid的talk -> " + GsonUtils.toJson(temp));
                firstMidValidTalkIndex = index;
                firstMinMidValidTalk = temp;
            }

            // After an anchor is found and no fetch is pending, each roamed talk is checked for
            // enough stored messages between its minMid and queryMid; the first unroamed talk
            // turns the walk into a fetch.
            if (indexTalk != null && !needGetFullMessage) {
                if (temp.isRoam()) {
                    Integer count = messagesRepository.countMessagesInRange(
                            visitorId,
                            companyId,
                            temp.getMinMid(),
                            queryMid
                    );
                    // Enough messages end the whole call with local data. Example: selectCount 20
                    // and 25 messages in range return at once; with 12 the walk moves on to the
                    // next talk, unless runCount is already above 2, which also returns local
                    // data.
                    if (count >= selectCount) {
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 消息数据足够，直接返回数据\n  talk -> " + GsonUtils.toJson(temp));
                        return queryLocalMessagesJson(
                                visitorId,
                                companyId,
                                queryMid,
                                selectCount
                        );
                    } else {
                        if (runCount > 2) {
                            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 递归执行" + runCount + "次, 还是不能满足消息数量, 推测后端已经没有返回更多数据");
                            return queryLocalMessagesJson(
                                    visitorId,
                                    companyId,
                                    queryMid,
                                    selectCount
                            );
                        }
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 消息数据不够，继续遍历，count -> " + count);
                    }
                } else {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 消息数据不够，遇到未漫游的talk");
                    // 消息数量不够，且遇到未漫游的talk，需要加载全量数据
                    needGetFullMessage = true;
                }
            }

            // 需要漫游的talk过多时跳出遍历
            if (needGetFullMessage) {
                // Once a fetch is pending, each further unroamed talk joins preLoadTalkList until
                // it holds more than four, which ends the walk.
                if (preLoadTalkList.size() > 4) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 需要漫游的talk数量 超过5个" +
                            "\n   preLoadTalkList -> " + GsonUtils.toJson(preLoadTalkList));
                    break;
                } else if (!temp.isRoam() && !preLoadTalkList.contains(temp)) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 添加需要漫游talk -> " + GsonUtils.toJson(temp));
                    preLoadTalkList.add(temp);
                }
            }

            // 遍历已经到了最后
            if (index + 1 == localTalkList.size()) {
                // At the end of the list without an anchor, the last row in list order that is not
                // current and has a positive datetime becomes indexTalk, and more history is asked
                // for.
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 已经遍历到底部");
                if (indexTalk == null) {
                    // 找 talk_list 中最新的且有效的一条 Talk 作为 indexTalk
                    for (int re = localTalkList.size() - 1; re >= 0; re--) {
                        Talk cur = localTalkList.get(re);
                        if (cur.getTalkDatetime() <= 0 || cur.isCurrent()) {
                            continue;
                        }
                        updateTalkList = true;
                        refreshHistoryToTalkList = true;
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 没有talk_list断层 遍历到了talkList最后一个，indexTalk 赋值未最后一个有效talk \n   -> " + GsonUtils.toJson(cur));
                        indexTalk = cur;
                        break;
                    }
                }
                /*
                不是请求全量消息 && 全量full history 可能就是定位到最后一个 但是消息数量不足
                  */
                if (!needGetFullMessage && !updateTalkList) {
                    // With no fetch and no break found at the end, the anchor may hold too few
                    // messages, so a history request is asked for anyway.
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 不是请求全量消息"
                            + " && 全量full history 可能就是定位到最后一个 但是消息数量不足"
                            + "\n   indexTalk -> " + GsonUtils.toJson(indexTalk)
                            + "\n   needGetFullMessage -> " + needGetFullMessage
                            + "\n   needUpdateHistoryList -> " + updateTalkList
                    );
                    updateTalkList = true;
                    refreshHistoryToTalkList = true;
                }
            }

            /*
            遍历已经到达底部区域，需要进行一次漫游，避免漫游对话数据过少
             */
            if (index + 5 >= localTalkList.size() - 1 && indexTalk != null && runCount <= 0) {
                // On the first call only (runCount <= 0), an anchored walk reaching any of the
                // last six positions forces one history request and stops. Example: with 10 talks,
                // index 4 already meets 4 + 5 >= 9.
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 已经遍历到底部范围 (size - 6) ~ (size - 1), 优化避免漫游对话数据了过少，请求一次history");
                updateTalkList = true;
                refreshHistoryToTalkList = true;
                break;
            }

            index = index + 1;
        }

        if (updateTalkList || refreshHistoryToTalkList) {
            if (DebugFlags.isDebugEnabled()) {
                if (updateTalkList && !refreshHistoryToTalkList) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talk_list中间存在断层，执行拉取数据");
                }
            }

            if (DebugFlags.debugEnabled) {
                if (refreshHistoryToTalkList) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talk_list已经到了底部，需要拉取更多的history数据");
                }
            }

            // Sends indexTalk's datetime as talkGroupDatetime, or none when indexTalk is null, and
            // merges the page into the stored talks.
            Result<String> result = requestHistoryList(
                    talkListRepository,
                    visitorId,
                    companyId,
                    chat.getEchatId(),
                    localTalkList,
                    indexTalk,
                    "[getHistoryMessageWithRoam]"
            );
            if (result != null) {
                // Checked before the reply's outcome: past ten recursive calls, an indexTalk equal
                // to preIndex means no new history moved the walk and local data is returned;
                // otherwise an IOException ends the request.
                if (runCount > 10) {
                    if (preIndex != null && preIndex.equals(indexTalk)) {
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talk_list已经到了底部，线上也没有更多的数据, 数据已经完结");
                        return queryLocalMessagesJson(
                                visitorId,
                                companyId,
                                queryMid,
                                selectCount
                        );
                    } else {
                        throw new IOException("[MessageRoam][getHistoryMessageWithRoam] 可能进入了无限递归调用, 次数 -> " + runCount);
                    }
                }

                // A merged page changes the stored list, so the walk restarts from a fresh read
                // with runCount + 1.
                if (result.isSuccessful()) {
                    // 重新调用
                    return loadHistoryWithRoam(talkListRepository,
                            messagesRepository,
                            chat,
                            visitorId,
                            companyId,
                            queryMid,
                            selectCount,
                            runCount + 1,
                            indexTalk
                    );
                } else {
                    // An empty or failed body is fatal when repairing a break but only ends the
                    // refresh when reaching further back; CODE_SINGLE_RECORD means the page was
                    // only the complete reference talk and is passed over too; an HTTP error
                    // throws.
                    if (result.getErrorCode() == CODE_FAILED) {
                        if (refreshHistoryToTalkList == false) {
                            String errorMsg = "[MessageRoam][getHistoryMessageWithRoam] 后端数据可能有异常, result为空 companyId -> " + companyId +
                                    ", visitorId -> " + visitorId;
                            logSyncPriorityText(Log.ERROR, SYNC_TAG, errorMsg);
                            EChatCoreUtils.nativeDebug(errorMsg);
                            throw new IOException(result.getErrorMsg());
                        } else {
                            logSyncPriorityText(Log.WARN, SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talk_list已经到了底部，请求线上数据也为空，则直接执行下一步逻辑，needGetFullMessage -> " + needGetFullMessage);
                        }
                    } else if (result.getErrorCode() == CODE_SINGLE_RECORD) {
                        // 后端只返回了一条数据，在本地数据库中存在，应该没有更多的数据了
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 接口只返回了一条数据，且是在数据库中包含的，则应该没有更多的数据");
                    } else {
                        String errorMsg = "[MessageRoam][getHistoryMessageWithRoam] " + result.getErrorMsg() + "result为空 companyId -> " + companyId +
                                ", visitorId -> " + visitorId;
                        logSyncPriorityText(Log.ERROR, SYNC_TAG, errorMsg);
                        EChatCoreUtils.nativeDebug(errorMsg);
                        throw new IOException(result.getErrorMsg());
                    }
                }
            }
        }

        if (needGetFullMessage) {
            // On the first call, when the anchor is the last stored talk and at most one talk
            // awaits messages, history is refreshed once more and the walk restarts on success; a
            // failed refresh falls through to the message fetch.
            if (indexTalk != null && runCount == 0 && preLoadTalkList.size() <= 1 && localTalkList.indexOf(indexTalk) + 1 == localTalkList.size()) {
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 加载全量的消息数据，发现indexTalk是最后一个talk，优先刷新一次history");
                Result<String> result = requestHistoryList(
                        talkListRepository,
                        visitorId,
                        companyId,
                        chat.getEchatId(),
                        localTalkList,
                        indexTalk,
                        "[getHistoryMessageWithRoam]"
                );
                if (result != null) {
                    if (result.isSuccessful()) {
                        // 重新调用
                        return loadHistoryWithRoam(talkListRepository,
                                messagesRepository,
                                chat,
                                visitorId,
                                companyId,
                                queryMid,
                                selectCount,
                                runCount + 1,
                                indexTalk
                        );
                    } else {
                        // 优先刷新一次history，如果失败，则继续下面进行全量数据的获取
                        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 优先刷新一次history失败，直接执行下一步");
                    }
                }
            }

            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 需要根据preLoadTalkList拉取全量的消息数据 ");
            // Builds companyId_talkGroupId_talkDatetime params, skipping roamed and current talks;
            // an empty list sends no params field at all.
            List<String> params = new ArrayList<>();
            for (Talk talk : preLoadTalkList) {
                // 需要过滤掉已经是漫游状态的Talk
                if (talk.isRoam() || talk.isCurrent()) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talk is roam or current, ignore -> " + GsonUtils.toJson(talk));
                    continue;
                }
                params.add(talk.getCompanyId() + "_" + talk.getTalkGroupId() + "_" + talk.getTalkDatetime());
            }
            String paramList = String.join(",", params);
            Result<Object> objectResult = requestFullMessages(
                    visitorId,
                    EChatCore.getInstance().getCompanyKey(),
                    EChatCore.getInstance().getAppKey(),
                    EChatCore.getInstance().getEncryptVid(),
                    EChatCore.getInstance().getMetaData(),
                    paramList,
                    "30",
                    "[getHistoryMessageWithRoam]"
            );
            // A CODE_FAILED reply is tolerated and the local read still runs; an HTTP error throws
            // IOException to the caller.
            if (objectResult.isSuccessful()) {
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] full message 请求成功");
            } else {
                if (objectResult.getErrorCode() == CODE_FAILED) {
                    logSyncPriorityText(Log.WARN, SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] full message 请求失败，则直接执行下一步逻辑 -> " + objectResult.getErrorMsg());
                } else {
                    throw new IOException(objectResult.getErrorMsg());
                }
            }
        }

        // When the first talk at or below queryMid also ends at or below it, queryMid lies at or
        // above that talk's top; the loop below examines only that one talk and, if it is
        // unroamed, fetches its messages with pageSize 30 before the local read.
        if (firstMinMidValidTalk != null && firstMinMidValidTalk.getMaxMid() <= queryMid) {
            // queryMid - pageSize 为 Mid区间
            Long middleMid = messagesRepository.queryMidOffset(visitorId, companyId, queryMid, selectCount);
            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 执行到了最后, firstMinMidTalk 的maxMid <= queryMid, " +
                    "可以考虑判断一下本地的数据是否可以满足，还是提前拉取数据 mid range " + middleMid + " ~ " + queryMid
            );

            for (int i = 0; i < localTalkList.size(); i++) {
                Talk cur = localTalkList.get(i);
                if (cur.getMaxMid() <= middleMid) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 执行到了最后, 根据参数找到最小mid，talkList中存在maxMid <= minMid的talk，可以考虑判断一下本地的数据是否可以满足，还是提前拉取数据");
                    break;
                }
            }

            List<String> params = new ArrayList<>();
            // 保证firstMinMidValidTalkIndex 是有效值
            if (firstMidValidTalkIndex >= 0) {
                for (int i = firstMidValidTalkIndex; i <= firstMidValidTalkIndex; i++) {
                    Talk temp = localTalkList.get(i);
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 遍历 -> " + GsonUtils.toJson(temp));
                    if (temp.isRoam() == false) {
                        // 需要请求 full message
                        params.add(temp.getCompanyId() + "_" + temp.getTalkGroupId() + "_" + temp.getTalkDatetime());
                    }
                }
            }

            if (params.size() > 0) {
                String paramList = String.join(",", params);
                Result<Object> objectResult = requestFullMessages(visitorId,
                        EChatCore.getInstance().getCompanyKey(),
                        EChatCore.getInstance().getAppKey(),
                        EChatCore.getInstance().getEncryptVid(),
                        EChatCore.getInstance().getMetaData(),
                        paramList,
                        "30",
                        "[getHistoryMessageWithRoam]"
                );
                if (objectResult.isSuccessful()) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 执行到了最后, 特殊处理逻辑, 请求全量消息成功");
                } else {
                    if (objectResult.getErrorCode() == CODE_FAILED) {
                        logSyncPriorityText(Log.WARN, SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 执行到了最后, 特殊处理逻辑, 请求全量消息失败，则直接执行下一步逻辑 -> " + objectResult.getErrorMsg());
                    } else {
                        throw new IOException(objectResult.getErrorMsg());
                    }
                }
            } else {
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 执行到了最后, 特殊处理逻辑, 无须请求全量消息");
            }
        }

        // Every path that did not return or throw above ends with queryLocalMessagesJson for
        // queryMid and selectCount.
        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 执行到了最后读取消息逻辑，直接从数据库读取");
        // 不走请求线上数据，则直接查询本地，并进行消息初始化
        return queryLocalMessagesJson(
                visitorId,
                companyId,
                queryMid,
                selectCount
        );
    }

    /**
     * Fetches one page of talk history for companyId, with refTalk's datetime as talkGroupDatetime
     * and pageSize 10, and merges it into the stored talks, linking each entry to the one after
     * it. localTalkList supplies the rows updated in place, so it must be the company's current
     * stored list. Returns success after merging, CODE_FAILED for an empty or failed body,
     * CODE_REQUEST_ERROR for an HTTP error and CODE_SINGLE_RECORD when the page is only the
     * complete reference talk, in which case nothing is written.
     */
    public final Result<String> requestHistoryList(
            TalkRepository talkListRepository,
            String visitorId,
            Long companyId,
            int chatId,
            List<Talk> localTalkList,
            Talk refTalk,
            String method
    ) throws IOException {
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[request-talk] " + GsonUtils.toJson(refTalk));
        Response historyListResponse = requestHistoryListApi(
                EChatCore.getInstance().getCompanyKey(),
                EChatCore.getInstance().getAppKey(),
                String.valueOf(companyId),
                EChatCore.getInstance().getEncryptVid(),
                refTalk != null ? "" + refTalk.getTalkDatetime() : null,
                EChatCore.getInstance().getMetaData(),
                "10",
                method
        );

        if (historyListResponse.isSuccessful()) {
            String result = historyListResponse.body().string();
            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " 全量HistoryList-Api 请求接口成功 -> " + result + "，timestamp -> " + System.currentTimeMillis());
            java.lang.reflect.Type type = GsonUtils.getType(Result.class, GsonUtils.getListType(RoamHistory.class));
            Result<List<RoamHistory>> listResult = GsonUtils.fromJson(result, type);
            if (listResult.isSuccessful()) {
                if (listResult.getResult() == null || listResult.getResult().isEmpty()) {
                    return Result.error(CODE_FAILED, "history list接口，返回result数据为空");
                }
                // Records are filtered by company id before merging; when none matches, the method
                // still returns success with nothing written.
                for (RoamHistory useRecord : listResult.getResult()) {
                    if (useRecord.getCompanyId() == companyId) {
                        List<Talk> oldTalkList = localTalkList;
                        Map<String, Talk> localListMap = new HashMap<>();
                        for (Talk talk : oldTalkList) {
                            localListMap.put(talk.getTalkGroupId(), talk);
                        }
                        List<Talk> insertTalkList = new ArrayList<>();
                        boolean requestTalkExists = false;
                        if (useRecord.getHistory() != null && useRecord.getHistory().size() > 0) {
                            int i = 0;
                            while (i < useRecord.getHistory().size()) {
                                String current = useRecord.getHistory().get(i);
                                String next = null;
                                if (i + 1 < useRecord.getHistory().size()) {
                                    next = useRecord.getHistory().get(i + 1);
                                }
                                Talk cTalk = parseTalk(current);
                                Talk nTalk = parseTalk(next);
                                if (cTalk == null) {
                                    i += 1;
                                    continue;
                                }
                                // The reference talk appearing in the page is noted; if it is the
                                // only entry and already has positive mids and datetime,
                                // CODE_SINGLE_RECORD returns before anything is written.
                                if (refTalk != null && cTalk.getTalkGroupId().equals(refTalk.getTalkGroupId())) {
                                    logSyncText(SYNC_TAG, "[MessageRoam]" + method + " 请求的talk在返回结果中出现, index -> " + i);
                                    requestTalkExists = true;
                                    if (useRecord.getHistory().size() == 1) {
                                        if (refTalk.getMinMid() > 0 && refTalk.getMaxMid() > 0 && refTalk.getTalkDatetime() > 0) {
                                            return Result.error(CODE_SINGLE_RECORD, "history list接口，只有一条数据，且不需要更新talk_list");
                                        }
                                    }
                                }
                                // Stored rows keep their identity and flags but take the server's
                                // range and datetime; new rows get the caller's company, visitor
                                // and chat id. A pre link is set only when a next entry exists, so
                                // the page's last entry keeps its old link.
                                Talk cTemp = localListMap.get(cTalk.getTalkGroupId());
                                if (cTemp != null) {
                                    cTemp.setMinMid(cTalk.getMinMid());
                                    cTemp.setMaxMid(cTalk.getMaxMid());
                                    cTemp.setTalkDatetime(cTalk.getTalkDatetime());
                                    if (nTalk != null) {
                                        cTemp.setPreTalkGroupId(nTalk.getTalkGroupId());
                                    }
                                    insertTalkList.add(cTemp);
                                    logSyncText(SYNC_TAG, "[MessageRoam]" + method + " update local talk -> " + GsonUtils.toJson(cTemp));
                                } else {
                                    cTalk.setCompanyId(companyId);
                                    cTalk.setVisitorId(visitorId);
                                    cTalk.setChatId(chatId);
                                    if (nTalk != null) {
                                        cTalk.setPreTalkGroupId(nTalk.getTalkGroupId());
                                    }
                                    insertTalkList.add(cTalk);
                                    logSyncText(SYNC_TAG, "[MessageRoam]" + method + " save new talk -> " + GsonUtils.toJson(cTalk));
                                }
                                i = i + 1;
                            }
                        }
                        // When the page lacks the reference talk, its preTalkGroupId is pointed at
                        // the page's first entry so the stored chain runs from it into the new
                        // page. Example: refTalk 1_10 and page 1_9, 1_8 give 1_10 to 1_9 to 1_8.
                        if (requestTalkExists == false && refTalk != null) {
                            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " 请求的talk没有在返回结果中出现");
                            String first = useRecord.getHistory() != null && !useRecord.getHistory().isEmpty()
                                    ? useRecord.getHistory().get(0) : null;
                            if (TextUtils.isEmpty(first) == false) {
                                Talk cTalk = parseTalk(first);
                                logSyncText(SYNC_TAG, "[MessageRoam]" + method + " 请求的talk和返回数据的第一个talk进行关联，设置请求talk的preTalkGroupId -> " + cTalk.getTalkGroupId());
                                refTalk.setPreTalkGroupId(cTalk.getTalkGroupId());
                                insertTalkList.add(refTalk);
                            }
                        }
                        // Updated and new rows are saved through the one insertTalks call.
                        talkListRepository.insertTalks(insertTalkList);
                    }
                }
                return Result.success("获得history数据到talk_list成功");
            } else {
                return Result.error(CODE_FAILED, "history list接口, 结果返回失败");
            }
        } else {
            // The body is closed before returning, since only the error Result leaves this method.
            Result<String> result = Result.error(CODE_REQUEST_ERROR, "history list接口, 请求接口失败，code: " + historyListResponse.code());
            historyListResponse.close();
            return result;
        }
    }

    /**
     * @param visitorId  vId
     * @param appId      appId
     * @param appSecret  appSecret
     * @param encryptVId encryptVId
     * @param metaData   metaData
     * @param params     ${companyId}_${talkType}_${talkId}
     * @param pageSize   pageSize
     */
    public final Result<Object> requestFullMessages(String visitorId, String appId, String appSecret, String encryptVId, String metaData, String params, String pageSize, String method) throws IOException {
        // Posts the comma-joined talk params to the full-message endpoint and feeds every returned
        // message into its data stream, then marks the stored talk of each returned group as
        // roamed and records the talk named as previous. On success returns a map from company id
        // to the lowest positive mid seen; an empty or failed body gives CODE_FAILED and an HTTP
        // error CODE_REQUEST_ERROR. Callers choose pageSize; an empty one sends 20.
        String url = EChatCore.getInstance().getApiUrl() + "/chatapi/sdkgtdl";
        EChatCoreUtils.nativeDebug("[MessageRoam]" + method + " 请求对话完整消息数据 [url] -> " + url);
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + " 请求对话完整消息数据 [url] -> " + url);
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[params] appId -> " + appId);
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[params] appSecret -> ******");
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[params] encryptVId -> " + encryptVId);
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[params] metaData -> " + metaData);
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[params] pageSize -> " + pageSize);
        logSyncText(SYNC_TAG, "[MessageRoam]" + method + "[params] params ${companyId}_${talkType}_${talkId} -> " + params);
        // appId and appSecret are always sent; encryptVId, metaData and params only when
        // non-empty.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("appId", appId)
                .add("appSecret", appSecret);
        if (TextUtils.isEmpty(encryptVId) == false) {
            formBuilder.add("encryptVId", encryptVId);
        }
        if (TextUtils.isEmpty(metaData) == false) {
            formBuilder.add("metaData", metaData);
        }
        if (TextUtils.isEmpty(params) == false) {
            formBuilder.add("params", params);
        }
        if (TextUtils.isEmpty(pageSize)) {
            formBuilder.add("pageSize", "20");
        } else {
            formBuilder.add("pageSize", pageSize);
        }

        Request request = new Request
                .Builder()
                .url(url)
                .post(formBuilder.build())
                .build();
        Response response = httpClient.newCall(request).execute();
        EChatCoreUtils.nativeDebug("[MessageRoam]" + method + " full message 请求结束");
        if (response.isSuccessful()) {
            String result = response.body().string();
            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " 请求对话完整消息数据 成功 -> " + result);
            java.lang.reflect.Type type = GsonUtils.getType(Result.class, GsonUtils.getListType(RoamData.class));
            Result<List<RoamData>> listResult = GsonUtils.fromJson(messageGson, result, type);
            if (listResult.isSuccessful()) {
                if (listResult.getResult() == null || listResult.getResult().isEmpty()) {
                    return Result.error(CODE_FAILED, "[MessageRoam]" + method + " full messages接口，返回result数据为空");
                }
                TalkRepository talkRepository = EChatCore.getInstance().getChatInfoRepository();
                // 记录每个公司的最小 mid
                ArrayMap<Long, Long> minMidList = new ArrayMap<>();
                // talkGroupId is rebuilt as talkType_talkId, the same form parseTalk gives history
                // strings.
                for (RoamData useRecord : listResult.getResult()) {
                    String talkGroupId = useRecord.getTalkType() + "_" + useRecord.getTalkId();
                    String preTalkGroupId = useRecord.getPreviousTalk();
                    long companyId = useRecord.getCompanyId();
                    if (DebugFlags.isHttpDebug()) {
                        logSyncText(SYNC_TAG, "[MessageRoam]" + method + " begin handle companyId_talkType_talkId -> " + useRecord.getCompanyId() + "_" + talkGroupId);
                    }
                    // minMid takes the first mid, then any smaller positive one. Example: mids
                    // 120, 80, 0, 95 give 120, 80, 80, 80; a leading 0 leaves minMid at 0 until
                    // the next mid replaces it.
                    long minMid = 0;
                    for (Map<String, Object> msgItem : useRecord.getMessage()) {
                        String messageType = EChatCoreUtils.getString(EChatCoreUtils.getMapValue(msgItem, "mt"));
                        long mid = EChatCoreUtils.getLong(EChatCoreUtils.getMapValue(msgItem, "mid"));
                        if (minMid == 0) {
                            minMid = mid;
                        }
                        if (mid < minMid && mid > 0) {
                            minMid = mid;
                        }
                        // companyId 确保存在
                        if (!msgItem.containsKey("companyId")) {
                            logSyncText(SYNC_TAG, "[MessageRoam][GetFullMessage] Fix missing companyId in backend messages.");
                            // Messages lacking companyId get the record's company before they
                            // reach the data stream.
                            msgItem.put("companyId", companyId);
                        }
                        dataStreamFactory.getDataStream(null, messageType).onMessage(null, msgItem);
                    }

                    // A later record for the same company replaces this value.
                    minMidList.put(companyId, minMid);


                    // chat is used only when the previous talk is not stored yet, for its chat id.
                    Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, companyId);
                    logSyncText(SYNC_TAG, "[MessageRoam]" + method + " talk or preTalk save begin");
                    Talk currentTalk = null;
                    // previousTalk is a history string of the kind parseTalk reads; the talk it
                    // names is inserted if missing, otherwise only its non-positive min, max and
                    // datetime are filled from it.
                    Talk preTalk = parseTalk(preTalkGroupId);
                    List<Talk> list = talkRepository.getTalksByTalkGroup(visitorId, companyId, talkGroupId);
                    if (preTalk != null) {
                        List<Talk> preList = talkRepository.getTalksByTalkGroup(visitorId, companyId, preTalk.getTalkGroupId());
                        if (preList == null || preList.isEmpty()) {
                            preTalk.setCompanyId(companyId);
                            preTalk.setVisitorId(visitorId);
                            preTalk.setChatId(chat.getEchatId());
                            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " save next talk to local -> " + GsonUtils.toJson(preTalk));
                            talkRepository.insertTalk(preTalk);
                        } else {
                            Talk localPreTalk = preList.get(0);
                            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " handle local next talk -> " + GsonUtils.toJson(localPreTalk));
                            if (localPreTalk.getMinMid() <= 0 && preTalk.getMinMid() > 0) {
                                localPreTalk.setMinMid(preTalk.getMinMid());
                            }
                            if (localPreTalk.getMaxMid() <= 0 && preTalk.getMaxMid() > 0) {
                                localPreTalk.setMaxMid(preTalk.getMaxMid());
                            }
                            if (localPreTalk.getTalkDatetime() <= 0 && preTalk.getTalkDatetime() > 0) {
                                localPreTalk.setTalkDatetime(preTalk.getTalkDatetime());
                            }
                            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " update local next talk -> " + GsonUtils.toJson(localPreTalk));
                            talkRepository.insertTalk(localPreTalk);
                        }
                    }
                    // The first stored row of the group becomes roamed and gains a preTalkGroupId
                    // only if it had none; any other rows of the same group go to updateTalks,
                    // which the log calls deleting duplicates. A group with no stored row gets no
                    // roamed flag.
                    if (list != null && !list.isEmpty()) {
                        currentTalk = list.get(0);
                        // 更新需要漫游的状态
                        currentTalk.setIsRoam(1);
                        if (TextUtils.isEmpty(currentTalk.getPreTalkGroupId()) && preTalk != null) {
                            //构建前置
                            logSyncText(SYNC_TAG, "[MessageRoam]" + method + " update talk preTalkGroupId -> " + preTalk.getTalkGroupId() + " \n preTalk -> " + GsonUtils.toJson(preTalk) + " \n talk -> " + GsonUtils.toJson(currentTalk));
                            currentTalk.setPreTalkGroupId(preTalk.getTalkGroupId());
                        }

                        logSyncText(SYNC_TAG, "[MessageRoam]" + method + " update isRoam = 1 -> " + GsonUtils.toJson(currentTalk));
                        talkRepository.insertTalk(currentTalk);
                        int originalSize = list.size();
                        list.remove(0);
                        logSyncText(SYNC_TAG, "[MessageRoam]" + method + " delete duplicate talk size ->" + list.size() + ", original size ->" + originalSize);
                        talkRepository.updateTalks(list);
                    }
                }
                return Result.success(minMidList);
            } else {
                return Result.error(CODE_FAILED, "[MessageRoam]" + method + " full messages接口, 结果返回失败");
            }
        } else {
            Result<Object> result = Result.error(CODE_REQUEST_ERROR, "[MessageRoam]" + method + " full messages接口, 请求接口失败，code: " + response.code());
            response.close();
            return result;
        }
    }

    /**
     * 读取 minMid ~ queryMid 之间的本地消息
     */
    public final String queryLocalMessagesInRange(String visitorId,
                                                  Long companyId,
                                                  Long minMid,
                                                  Long queryMid) {
        // getHistoryMessageWithRoam uses this when queryMid falls inside the current talk: it
        // returns the messages from minMid to queryMid as forwardHistoryMessage with action
        // result, reversed from the order getMessagesInRange gives. A minMid of 0 or below yields
        // an empty list without a query. Read and isForward marking run in one database
        // transaction.
        return EChatCore.getInstance().getDatabase().runInTransaction(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Map<String, Object> target = new ArrayMap<>();
                Map<String, Object> value = new ArrayMap<>();
                ChatMessageRepository messageRepository = EChatCore.getInstance().getMessageRepository();
                List<ChatMessage> messages;
                if (minMid <= 0) {
                    messages = new ArrayList<>();
                } else {
                    messages = messageRepository.getMessagesInRange(visitorId, companyId, minMid, queryMid);
                }
                Collections.reverse(messages);
                value.put("messages", messages);
                value.put("action", "result");
                target.put("functionName", "forwardHistoryMessage");
                target.put("value", value);

                List<Long> echatIds = new ArrayList<>();
                for (ChatMessage message : messages) {
                    if (message.getIsForward() == 0) {
                        echatIds.add((long) message.getEchatId());
                    }
                }
                messageRepository.countByForwardStatus(1, echatIds);
                return GsonUtils.toJson(target);
            }
        });
    }

    /**
     * Reads and clears the flag syncMessages leaves for a synced company whose finish status was
     * not sent, so a second call for the same company returns false.
     */
    public boolean consumeCompanyRoamFlag(long companyId) {
        boolean hasRoamed = companyRoamFlags.containsKey(companyId) && companyRoamFlags.get(companyId);
        companyRoamFlags.remove(companyId);
        return hasRoamed;
    }

    /**
     * Both must hold: ChatActivity is the top activity and the core reports the chat screen
     * active.
     */
    public boolean isChatActivityForeground() {
        return ActivityUtils.getTopActivity() instanceof ChatActivity &&
                EChatCore.getInstance().isChatActivityActive();
    }

    public void setH5InterfaceVersion(int version) {
        this.h5InterfaceVersion = version;
    }

    public boolean isH5InterfaceSupported() {
        return h5InterfaceVersion > 0;
    }

    public void setRoamEnabled(boolean roamEnabled) {
        this.roamEnabled = roamEnabled;
    }

    public boolean isRoamEnabled() {
        return this.roamEnabled;
    }

    /**
     * 同步需要同步的对话消息
     */
    @WorkerThread
    public void syncMessages() throws IOException {
        // Fetches missing messages for every chat marked unsynced for the visitor in one request,
        // feeds them to the data streams, saves each company's lowest mid and clears the need-sync
        // flag. If the current company's chat screen is in front, finish is sent at once;
        // otherwise the company stays in companyRoamFlags for consumeCompanyRoamFlag. An HTTP
        // error reports errorAndStop, while a body reporting failure changes nothing.
        logSyncText(SYNC_TAG, "[MessageSync] start sync task");
        String url = EChatCore.getInstance().getApiUrl() + "/chatapi/sdkgccd";
        String visitorId = EChatCore.getInstance().getVisitorId();
        // findUnsyncedByVisitor is given flag 1; with no chats the task ends before any request or
        // log record.
        List<Chat> chatList = EChatCore.getInstance().getChatRepository().findUnsyncedByVisitor(visitorId, 1);
        if (chatList.isEmpty()) {
            logSyncText(SYNC_TAG, "[MessageSync] no sync");
            return;
        }
        LogManager.getInstance().collectLog(LogAction.MESSAGE_SYNC, new LogContent("startSync"));
        List<String> params = new ArrayList<>();
        List<Long> companyIds = new ArrayList<>();
        for (Chat chat : chatList) {
            // Here the param is companyId_talkType_talkId, built from the chat rather than a talk.
            // Example: company 7, type 1, id 55 give 7_1_55.
            params.add(chat.getCompanyId() + "_" + chat.getTalkType() + "_" + chat.getTalkId());
            companyIds.add(chat.getCompanyId());
        }
        String paramList = String.join(",", params);
        String metaData = EChatCore.getInstance().getMetaData();
        String encryptVId = EChatCore.getInstance().getEncryptVid();
        logSyncText(SYNC_TAG, "[MessageSync] 请求接口 -> " + url);
        EChatCoreUtils.nativeDebug("[MessageSync] 请求接口 -> " + url);
        logSyncText(SYNC_TAG, "[MessageSync] [params] appId -> " + EChatCore.getInstance().getCompanyKey());
        logSyncText(SYNC_TAG, "[MessageSync] [params] appSecret -> ******");
        logSyncText(SYNC_TAG, "[MessageSync] [params] encryptVId -> " + EChatCore.getInstance().getEncryptVid());
        logSyncText(SYNC_TAG, "[MessageSync] [params] metaData -> " + metaData);
        logSyncText(SYNC_TAG, "[MessageSync] [params] ${companyId}_${talkType}_${talkId} -> " + paramList);
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("appId", EChatCore.getInstance().getCompanyKey())
                .add("appSecret", EChatCore.getInstance().getAppKey());
        if (TextUtils.isEmpty(paramList) == false) {
            formBuilder.add("params", paramList);
        }
        if (TextUtils.isEmpty(encryptVId) == false) {
            formBuilder.add("encryptVId", encryptVId);
        }
        if (TextUtils.isEmpty(metaData) == false) {
            formBuilder.add("metaData", metaData);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();
        Response response = httpClient.newCall(request).execute();
        logSyncText(SYNC_TAG, "[MessageSync] 请求接口结束");
        EChatCoreUtils.nativeDebug("[MessageSync] 请求接口结束");
        if (response.isSuccessful()) {
            String result = response.body().string();
            if (DebugFlags.isHttpDebug()) {
                logSyncText(SYNC_TAG, "[MessageSync] api result -> " + result);
            }
            Type type = GsonUtils.getType(Result.class, GsonUtils.getListType(SyncData.class));
            Result<List<SyncData>> listResult = GsonUtils.fromJson(messageGson, result, type);
            if (listResult.isSuccessful()) {
                List<SyncData> syncList = listResult.getResult() != null ? listResult.getResult() : new ArrayList<>();
                logSyncText(SYNC_TAG, "[MessageSync] talk list -> " + syncList.size());
                if (!syncList.isEmpty()) {
                    List<Long> syncedCompanyIds = new ArrayList<>();
                    for (SyncData data : syncList) {
                        // Mids are read as int; the first sets minMid and any smaller one, 0 or
                        // negative included, lowers it. Example: 300, 250, 0 give 0.
                        int minMid = 0;
                        long companyId = data.getCompanyId();
                        if (data.getMessage() != null && !data.getMessage().isEmpty()) {
                            syncedCompanyIds.add(companyId);
                            for (Map<String, Object> msgItem : data.getMessage()) {
                                if (DebugFlags.messageLog) {
                                    logSyncText(SYNC_TAG, "[MessageSync]  handle message -> " + GsonUtils.toJson(msgItem));
                                }
                                int mid = EChatCoreUtils.getInt(EChatCoreUtils.getMapValue(msgItem, "mid"));
                                String messageType = EChatCoreUtils.getString(EChatCoreUtils.getMapValue(msgItem, "mt"));
                                if (minMid == 0) {
                                    minMid = mid;
                                }
                                if (mid < minMid) {
                                    minMid = mid;
                                }
                                if (!msgItem.containsKey("companyId")) {
                                    logSyncText(SYNC_TAG, "[MessageSync] Fix missing companyId in backend messages.");
                                    msgItem.put("companyId", companyId);
                                }
                                dataStreamFactory.getDataStream(null, messageType).onMessage(null, msgItem);
                            }
                            final int syncMinMid = minMid;
                            // The company's lowest mid is stored on the chat through updateMinMid
                            // inside a database transaction.
                            EChatCore.getInstance().getDatabase().runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    EChatCore.getInstance().getChatRepository().updateMinMid(visitorId, companyId, (long) syncMinMid);
                                }
                            });
                            // The flag marks the company as synced; it is removed again at once
                            // only when finish is sent for the company in front.
                            companyRoamFlags.put(companyId, Boolean.TRUE);
                            if (EChatCore.getInstance().getCurrentCompanyId() == data.getCompanyId() & isChatActivityForeground()) {
                                // Stays true when no SettingsCallback is set.
                                boolean notifyFinish = true;
                                SettingsCallback callback = settingsCallback;
                                if (callback != null) {
                                    notifyFinish = callback.shouldNotifyFinish();
                                }
                                if (notifyFinish) {
                                    companyRoamFlags.remove(companyId);
                                    sendSyncStatus("finish", "[MessageSync] 完成同步 companyId -> " + companyId + ", talkId -> " + data.getTalkId());
                                }
                            }
                        } else {
                            EChatCoreUtils.nativeDebug("[MessageSync] 后端数据可能有异常, companyId -> " + companyId + ", talkId -> " + data.getTalkId() + ", message is empty");
                        }
                        // Clears the need-sync flag, set to 0, for the companies collected so far
                        // in this loop and writes a hasSync log record.
                        if (!syncedCompanyIds.isEmpty()) {
                            logSyncText(SYNC_TAG, "[MessageSync] clear need sync flags -> " + GsonUtils.toJson(syncedCompanyIds));
                            EChatCore.getInstance().getChatRepository().updateNeedSyncForCompanies(visitorId, 0, syncedCompanyIds);
                            LogManager.getInstance().collectLog(LogAction.MESSAGE_SYNC, new LogContent("hasSync"));
                        }
                    }
                } else {
                    logSyncText(SYNC_TAG, "[MessageSync] sync data is empty");
                    EChatCoreUtils.nativeDebug("[MessageSync] 后端数据可能有异常, 接口请求结果，result为空");
                    // An empty success list clears the flag for every company that was requested.
                    if (!companyIds.isEmpty()) {
                        EChatCore.getInstance().getChatRepository().updateNeedSyncForCompanies(visitorId, 0, companyIds);
                    }
                }
            }
        } else {
            logSyncText(SYNC_TAG, "[MessageSync] sync fail, code -> " + response.code());
            // The body is closed after reporting; startSyncTask still resets currentEvent after
            // this returns.
            reportErrorAndStop("请求接口失败，次数超过三次，停止同步, code -> " + response.code());
            response.close();
        }
    }

    /**
     * 保存来自 WebSocket 的当前对话 Talk 记录
     *
     * @param chat         chat
     * @param mid          WebSocket收到mid
     * @param talkDatetime 当前的对话时间
     */
    @WorkerThread
    public void saveWebsocketTalk(@NonNull Chat chat, @NonNull Long mid, @NonNull Long talkDatetime) {
        // Records the talk a websocket message belongs to as the chat's current, unroamed talk
        // starting at mid. A null chat, a negative chat id or a mid of 0 or below is ignored.
        if (chat == null || chat.getEchatId() < 0 || mid <= 0) {
            logSyncText(SYNC_TAG, "[MessageRoam] handle from Websocket ignore, chat ->" + chat + ", mid -> " + mid + ", talkDatetime -> " + talkDatetime);
            return;
        }
        Talk talk = new Talk();
        talk.setCompanyId(chat.getCompanyId());
        talk.setVisitorId(chat.getVisitorId());
        talk.setChatId(chat.getEchatId());
        talk.setTalkGroupId(chat.getTalkType() + "_" + chat.getTalkId());
        talk.setMinMid(mid);
        talk.setIsCurrent(1);
        talk.setIsRoam(0);
        talk.setTalkDatetime(talkDatetime);

        TalkRepository talkRepository = EChatCore.getInstance().getChatInfoRepository();
        // getRoamingTalks(chatId, 0, 1) gives the rows compared here; only the first is kept or
        // replaced, and any others go to updateTalks, which the log calls deleting abnormal data.
        List<Talk> currentList = talkRepository.getRoamingTalks(chat.getEchatId(), 0, 1);
        if (currentList.isEmpty()) {
            logSyncText(SYNC_TAG, "[MessageRoam] handle from Websocket，no local data，save to local -> " + GsonUtils.toJson(talk));
            talkRepository.insertTalk(talk);
        } else {
            Talk currentTalk = currentList.get(0);
            // For the same group the stored row keeps the smaller positive minMid and datetime,
            // gets maxMid -1 and is marked current and unroamed. Example: stored minMid 500 and
            // websocket mid 480 give 480; mid 520 leaves 500.
            if (currentTalk.getTalkGroupId().equals(talk.getTalkGroupId())) {
                // 如果服务器的Id和DB相同
                if (currentTalk.getMinMid() > talk.getMinMid() && talk.getMinMid() > 0) {
                    currentTalk.setMinMid(talk.getMinMid());
                }

                if (currentTalk.getTalkDatetime() > talk.getTalkDatetime() && talk.getTalkDatetime() > 0) {
                    currentTalk.setTalkDatetime(talk.getTalkDatetime());
                }

                currentTalk.setMaxMid(-1L);
                currentTalk.setIsCurrent(1);
                currentTalk.setIsRoam(0);
                logSyncText(SYNC_TAG, "[MessageRoam] handle from Websocket，no local data，save to local \n    -> " + GsonUtils.toJson(currentTalk));
                talkRepository.insertTalk(currentTalk);
                logSyncText(SYNC_TAG, "[MessageRoam] currentList original size -> " + currentList.size());
                currentList.remove(0);
                logSyncText(SYNC_TAG, "[MessageRoam] currentList clear size -> " + currentList.size());
            } else {
                // 本地的Id和服务器Id不相同，保存新的Talk
                logSyncText(SYNC_TAG, "[MessageRoam] handle from Websocket，no matching data, save to local");
                // A different group is saved as a new current talk; the old first row stays in
                // currentList and is passed to updateTalks below.
                talkRepository.insertTalk(talk);
            }
            if (!currentList.isEmpty()) {
                logSyncText(SYNC_TAG, "[MessageRoam] handle from Websocket，delete abnormal data");
                talkRepository.updateTalks(currentList);
            }
        }
    }

    /**
     * Passes the visitor and flag 1 to setCurrentByVisitor; the two methods below do the same for
     * all companies except a list, or for one company.
     */
    @WorkerThread
    public void removeIncompleteTalks(String visitorId) {
        EChatCore.getInstance().getChatInfoRepository().setCurrentByVisitor(visitorId, 1);
    }

    @WorkerThread
    public void removeIncompleteTalksExcluding(String visitorId, List<Long> excludeCompanyIdList) {
        EChatCore.getInstance().getChatInfoRepository().setCurrentExcludingCompanies(visitorId, excludeCompanyIdList, 1);
    }

    @WorkerThread
    public void removeIncompleteTalksForCompany(String visitorId, Long companyId) {
        EChatCore.getInstance().getChatInfoRepository().setCurrentByVisitorCompany(visitorId, companyId, 1);
    }

    /**
     * Parses a history string type_id[_minMid[_maxMid[_datetime]]] split on underscores: the first
     * two parts form the group id and later parts fill the mids and datetime. Example:
     * 1_55_900_950_42 gives group 1_55, minMid 900, maxMid 950, datetime 42; 1_55 gives only the
     * group id. Null, empty or one-part input returns null, and parts past the fifth are ignored.
     */
    public static Talk parseTalk(String group) {
        if (TextUtils.isEmpty(group)) {
            return null;
        }
        String[] split = group.split("_");
        Talk talk;
        if (split.length >= 2) {
            talk = new Talk();
            talk.setTalkGroupId(split[0] + "_" + split[1]);
            if (split.length >= 3) {
                String minMid = split[2];
                if (minMid != null) {
                    talk.setMinMid(EChatCoreUtils.getLong(minMid));
                }
            }
            if (split.length >= 4) {
                String maxMid = split[3];
                if (maxMid != null) {
                    talk.setMaxMid(EChatCoreUtils.getLong(maxMid));
                }
            }
            if (split.length >= 5) {
                String talkTime = split[4];
                if (talkTime != null) {
                    talk.setTalkDatetime(EChatCoreUtils.getLong(talkTime));
                }
            }
        } else {
            talk = null;
        }
        return talk;
    }

    /**
     * 主要用于消息同步请求打印
     */
    public static void logSync(String tag, String msg) {
        // Writes only when DebugFlags.isDebugEnabled() is true, passing DebugFlags.consoleLog
        // through to EChatCoreUtils.log.
        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(tag, msg, DebugFlags.consoleLog);
        }
    }

    /**
     * Same gate as logSync, with a Log priority such as Log.WARN.
     */
    public static void logSyncPriority(int priority, String tag, String msg) {
        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(priority, tag, msg, DebugFlags.consoleLog);
        }
    }


    /**
     * 激活WebSocket后的历史记录
     */
    @WorkerThread
    public void activeWebsocketHistory(Chat chat, List<String> historyList, String method) {
        // Adds each history entry whose group id is not stored yet for the chat, with the chat's
        // company, visitor and chat id; stored talks are left as they are and no preTalkGroupId
        // links are set. Entries repeated within historyList are each added, since only stored ids
        // are checked. A null chat or empty history does nothing.
        if (historyList == null || historyList.isEmpty() || chat == null) {
            return;
        }
        method = "[MessageRoam] [active-ws-" + method + "] ";
        logSync(SYNC_TAG, method + "start, history -> " + GsonUtils.toJson(historyList));
        TalkRepository talkRepository = EChatCore.getInstance().getChatInfoRepository();
        List<Talk> currentTalkList = talkRepository.getTalksByChatId(chat.getEchatId());
        List<Talk> insertTalkList = new ArrayList<>();
        List<String> localTalkGroupIdList = new ArrayList<>();
        for (Talk talk : currentTalkList) {
            localTalkGroupIdList.add(talk.getTalkGroupId());
        }

        boolean hasNewTalk = false;

        logSync(SYNC_TAG, method + "historyList size -> " + historyList.size() + ", timestamp -> " + System.currentTimeMillis());
        logSync(SYNC_TAG, method + "localTalkGroupIdList size -> " + localTalkGroupIdList.size());
        for (int i = 0; i < historyList.size(); i++) {
            String group = historyList.get(i);
            Talk talk = parseTalk(group);
            if (talk != null) {
                if (!localTalkGroupIdList.contains(talk.getTalkGroupId())) {
                    hasNewTalk = true;
                    talk.setCompanyId(chat.getCompanyId());
                    talk.setVisitorId(chat.getVisitorId());
                    talk.setChatId(chat.getEchatId());
                    logSync(SYNC_TAG, method + "need save to db -> " + GsonUtils.toJson(talk));
                    insertTalkList.add(talk);
                }
            }
        }
        logSync(SYNC_TAG, method + "hasNewTalk -> " + hasNewTalk);
        if (hasNewTalk) {
            logSync(SYNC_TAG, method + "have new talk，save to local\n " + GsonUtils.toJson(insertTalkList));
            talkRepository.insertTalks(insertTalkList);
        }
        logSync(SYNC_TAG, method + "finish");
    }

    /**
     * Entry for paging back from queryMid; returns a forwardHistoryMessage JSON string. It first
     * makes sure the stored talk list exists and is complete, answers straight from the current
     * talk when queryMid lies inside it, and otherwise hands over to loadHistoryWithRoam with
     * runCount 0. Request failures that cannot fall back to local data throw IOException.
     */
    public String getHistoryMessageWithRoam(String visitorId,
                                            Long companyId,
                                            Long queryMid,
                                            int selectCount) throws IOException {
        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] [method] visitorId   -> " + visitorId);
        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] [method] companyId   -> " + companyId);
        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] [method] queryMid    -> " + queryMid);
        logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] [method] selectCount -> " + selectCount);
        TalkRepository talkRepository = EChatCore.getInstance().getChatInfoRepository();
        ValidatingChatDataSource chatRepository = EChatCore.getInstance().getChatRepository();
        ChatMessageRepository messageRepository = EChatCore.getInstance().getMessageRepository();
        List<Talk> localTalkList = talkRepository.getTalksByVisitorCompany(visitorId, companyId);
        Chat chat = chatRepository.findByVisitorAndCompany(visitorId, companyId.longValue());
        // With no stored talks, one history page is fetched first; an empty reply falls back to
        // local messages and other failures throw. localTalkList is not re-read afterwards, so the
        // scan below sees nothing and loadHistoryWithRoam reads the new rows itself.
        if (localTalkList.isEmpty()) {
            Result<String> result = requestHistoryList(talkRepository, visitorId, companyId, chat.getEchatId(),
                    localTalkList, null, "[getHistoryMessageWithRoam] localTalkList isEmpty,");
            if (!result.isSuccessful()) {
                if (result.getErrorCode() == CODE_FAILED) {
                    return queryLocalMessagesJson(visitorId, companyId, queryMid, selectCount);
                }
                throw new IOException(result.getErrorMsg());
            }
            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] localTalkList isEmpty, refreshHistoryToTalkList success \n  删除删除 min_Mid / max_Mid 为 null/talkDataTime <=0 同时 isCurrent = 0的数据");
            // The log describes deleteTalksByChatId as removing non-current rows with missing mids
            // or datetime.
            talkRepository.deleteTalksByChatId(chat.getEchatId());
        }
        Talk currentTalk = null;
        boolean needUpdate = false;
        // If several talks are current, the last one in list order wins. A non-current talk
        // lacking a positive minMid, maxMid or datetime marks the list for a refresh.
        for (int i = 0; i < localTalkList.size(); i++) {
            Talk temp = localTalkList.get(i);
            if (temp.isCurrent()) {
                if (currentTalk != null) {
                    logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 存在多个正在对话的talk，可能存在遗留数据 \n index -> " + i + " talk -> " + GsonUtils.toJson(temp));
                }
                currentTalk = temp;
            }
            if (!temp.isCurrent()
                    && (temp.getMinMid() <= 0 || temp.getMaxMid() <= 0 || temp.getTalkDatetime() <= 0)) {
                logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talkList need update, index -> " + i + " talk -> " + GsonUtils.toJson(temp));
                needUpdate = true;
            }
        }
        // A minMid of -1 is excluded; otherwise a current talk starting below queryMid answers
        // directly. Example: minMid 900 and queryMid 950 return the messages from 900 to 950.
        if (currentTalk != null && currentTalk.getMinMid() != -1L && currentTalk.getMinMid() < queryMid) {
            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] 定位到当前正在对话的内容，直接返回minMid ~ queryMid之间的数据");
            return queryLocalMessagesInRange(visitorId, companyId, currentTalk.getMinMid(), queryMid);
        }
        // Incomplete rows are refreshed with one history page; here any failure, CODE_FAILED
        // included, throws.
        if (needUpdate) {
            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] talkList need update, get last full history");
            Result<String> result = requestHistoryList(talkRepository, visitorId, companyId, chat.getEchatId(),
                    localTalkList, null, "[getHistoryMessageWithRoam] 数据不完整,");
            if (!result.isSuccessful()) {
                throw new IOException(result.getErrorMsg());
            }
            logSyncText(SYNC_TAG, "[MessageRoam][getHistoryMessageWithRoam] localTalkList isEmpty, refreshHistoryToTalkList success\n  删除删除 min_Mid / max_Mid 为 null/talkDataTime <=0 同时 isCurrent = 0的数据");
            talkRepository.deleteTalksByChatId(chat.getEchatId());
        }
        return loadHistoryWithRoam(talkRepository, messageRepository, chat, visitorId, companyId, queryMid, selectCount, 0, null);
    }

    /**
     * Answers from the database: loads messages through loadRecentMessages for mid and
     * selectCount, reverses them, drops those with show 0 and returns forwardHistoryMessage with
     * action result, or action empty when nothing was loaded. In the same transaction unforwarded
     * messages are marked and the chat's unread count is cleared.
     */
    public String queryLocalMessagesJson(String visitorId,
                                         Long companyId,
                                         Long mid,
                                         int selectCount) {
        logSyncText(SYNC_TAG, "[MessageRoam] 默认读取数据库messages的数据 \n参数是\n visitorId:" + visitorId + "\n companyId:" + companyId + "\n mid:" + mid + "\n selectCount:" + selectCount);
        return EChatCore.getInstance().getDatabase().runInTransaction(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Map<String, Object> target = new ArrayMap<>();
                Map<String, Object> value = new ArrayMap<>();

                List<ChatMessage> messages = EChatCore.getInstance()
                        .getMessageRepository()
                        .loadRecentMessages(mid, visitorId, companyId, selectCount);
                Collections.reverse(messages);
                // The empty case is decided before filtering, so a list whose messages all have
                // show 0 is still sent as result with no messages.
                if (messages.size() > 0) {
                    Iterator<ChatMessage> iterator = messages.iterator();
                    // 移除不显示的数据
                    while (iterator.hasNext()) {
                        ChatMessage next = iterator.next();
                        if (next.getShow() == 0) {
                            logSyncText(SYNC_TAG, "[JSBridge] GetChatMessage H5 no need this msg -> " + GsonUtils.toJson(next));
                            iterator.remove();
                        }
                    }
                    value.put("messages", messages);
                    value.put("action", "result");
                } else {
                    value.put("action", "empty");
                    value.put("reason", "数据为空");
                }

                target.put("functionName", "forwardHistoryMessage");
                target.put("value", value);

                List<Long> echatIds = new ArrayList<>();
                for (ChatMessage message : messages) {
                    if (message.getIsForward() == 0) {
                        echatIds.add((long) message.getEchatId());
                    }
                }
                // With mid 0 or below and unforwarded messages, ForwardChatStatusUseCase gets the
                // last of their ids as its last row and their count as unread; any other case sets
                // its unread count to 0. Example: ids 11, 12, 13 give last row 13 and unread 3.
                if (echatIds.size() > 0 && mid <= 0) {
                    logSyncText(SYNC_TAG, "ForwardChatStatusUseCase -> " + GsonUtils.toJson(echatIds) + ", count -> " + echatIds.size());
                    ForwardChatStatusUseCase.setLastMessageRowId(echatIds.get(echatIds.size() - 1).intValue());
                    ForwardChatStatusUseCase.unreadCount = echatIds.size();
                } else {
                    ForwardChatStatusUseCase.setUnreadCount(0);
                }

                // Passes the unforwarded ids with status 1 to countByForwardStatus, the marking
                // step the roam logs describe as isForward = 1.
                EChatCore.getInstance().getMessageRepository().countByForwardStatus(1, echatIds);
                EChatCore.getInstance().getChatRepository().clearUnreadCount(visitorId, companyId);
                return GsonUtils.toJson(target);
            }
        });
    }


    /**
     * onSuccess follows normal completion of an executeCallbackTask task, and onError follows
     * cancel or failure.
     */
    public interface SyncCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Lets the host decide, for a synced company shown in front, whether syncMessages sends finish
     * and clears its roam flag; false leaves the flag for consumeCompanyRoamFlag.
     */
    public interface SettingsCallback {
        boolean shouldNotifyFinish();
    }

    /**
     * Runs on the MessageSyncManager looper and only switches currentEvent and starts background
     * tasks, so no branch waits on the network. The touch-sync, roam and websocket-roam branches
     * first remove further queued messages of their code, so bursts of one request collapse into a
     * single run.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Force-run: while any event runs, the same payload is re-posted 200 ms later; once
            // currentEvent is 0 the carried event code is posted. A payload that is not an Integer
            // is dropped.
            if (msg.what == getForceRunEvent()) {
                Object obj = msg.obj;
                if (getCurrentEvent() != 0) {
                    logSyncText(SYNC_TAG, "[MessageRoam][active-ws-694] force run event -> " + obj + " but current event is running -> " + getCurrentEvent());
                    sendEventWithData(FORCE_RUN_EVENT, obj, 200);
                } else {
                    if (obj instanceof Integer) {
                        logSyncText(SYNC_TAG, "[MessageRoam][active-ws-694] force run event -> " + obj);
                        int event = (int) obj;
                        sendEventDelayed(event, 0);
                    }
                }
            } else if (msg.what == getTouchSyncEvent()) {
                // 移除同步事件
                removeMessages(getTouchSyncEvent());
                // 开始同步，将状态设置为 - EV_TOUCH_SYNC
                setCurrentEventOn(ChatRoamManager.this, EVENT_TOUCH_SYNC);
                // currentEvent is set before the task starts, so requestTouchSync refuses new
                // requests until startSyncTask resets it.
                startSyncTaskOn(ChatRoamManager.this);
            } else if (msg.what == getRoamEvent()) {
                removeMessages(getRoamEvent());
                setCurrentEventOn(ChatRoamManager.this, EVENT_ROAM);
                // currentEvent stays EVENT_ROAM after this task unless something resets it: the
                // task itself when no roam follows (disabled, ignored or pullLastFullHistory
                // returns false), onError on failure, or the
                // EVENT_WEBSOCKET_ROAM handling that a true return queues. onSuccess does nothing
                // here.
                executeCallbackTaskOn(ChatRoamManager.this, new Runnable() {
                    @Override
                    public void run() {
                        if (!isRoamEnabledOn(ChatRoamManager.this)) {
                            logSyncText(SYNC_TAG, "[MessageRoam][active-ws-694] 当前不支持漫游");
                            setCurrentEventOn(ChatRoamManager.this, 0);
                        } else {
                            try {
                                long companyId = EChatCore.getInstance().getCurrentCompanyId();
                                String visitorId = EChatCore.getInstance().getVisitorId();
                                // 没有正在对话的公司且不在对话窗口时，忽略主动漫游
                                if (companyId <= 0 && !isChatActivityForeground()) {
                                    logSyncText(SYNC_TAG, "[MessageRoam][active-ws-694]无正在对话公司，忽略主动漫游");
                                    setCurrentEventOn(ChatRoamManager.this, 0);
                                } else {
                                    // If the lookup yields null, pullLastFullHistory returns false
                                    // and the state is reset below.
                                    Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, companyId);
                                    if (!pullLastFullHistoryOn(ChatRoamManager.this, chat)) {
                                        // 无需后续处理，重置状态
                                        setCurrentEventOn(ChatRoamManager.this, 0);
                                    }
                                }
                            } catch (IOException e) {
                                // Wrapping makes the task fail, so executeCallbackTask reports
                                // errorAndStop and then runs onError.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }, new SyncCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        setCurrentEventOn(ChatRoamManager.this, 0);
                    }
                });
            } else if (msg.what == getWebsocketRoamEvent()) {
                removeMessages(getWebsocketRoamEvent());
                setCurrentEventOn(ChatRoamManager.this, EVENT_WEBSOCKET_ROAM);
                // The chat queued by pullLastFullHistory; both outcomes reset currentEvent,
                // closing the roam that began with EVENT_ROAM.
                Chat chat = (Chat) msg.obj;
                executeCallbackTaskOn(ChatRoamManager.this, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetchFullMessageOn(ChatRoamManager.this, chat);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, new SyncCallback() {
                    @Override
                    public void onSuccess() {
                        setCurrentEventOn(ChatRoamManager.this, 0);
                    }

                    @Override
                    public void onError() {
                        setCurrentEventOn(ChatRoamManager.this, 0);
                    }
                });
            }
        }
    }

    /**
     * Posts to the talk-list endpoint and returns the raw Response; the caller must read the body
     * or close it. companyIds is sent as given, encryptVId, metaData and talkGroupDatetime only
     * when non-empty, and an empty pageSize sends 10. Network failures surface as IOException from
     * execute.
     */
    @WorkerThread
    public final Response requestHistoryListApi(String appId,
                                                String appSecret,
                                                String companyIds,
                                                String encryptVId,
                                                String talkGroupDatetime,
                                                String metaData,
                                                String pageSize,
                                                String method) throws IOException {
        String message = "[MessageRoam]" + method + " 全量HistoryList-Api ";
        String url = EChatCore.getInstance().getApiUrl() + "/chatapi/sdkgtl";
        logSyncText(SYNC_TAG, message + "请求中 url -> " + url);
        EChatCoreUtils.nativeDebug(message + "请求中 url -> " + url);
        logSyncText(SYNC_TAG, message + "[params] appId -> " + EChatCore.getInstance().getCompanyKey());
        logSyncText(SYNC_TAG, message + "[params] appSecret -> ******");
        logSyncText(SYNC_TAG, message + "[params] encryptVId -> " + EChatCore.getInstance().getEncryptVid());
        logSyncText(SYNC_TAG, message + "[params] metaData -> " + EChatCore.getInstance().getMetaData());
        logSyncText(SYNC_TAG, message + "[params] companyId -> " + companyIds);
        logSyncText(SYNC_TAG, message + "[params] talkGroupDatetime -> " + talkGroupDatetime);
        logSyncText(SYNC_TAG, message + "[params] pageSize -> " + "20");
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("appId", appId)
                .add("appSecret", appSecret)
                .add("companyIds", companyIds);
        {
            if (TextUtils.isEmpty(encryptVId) == false) {
                formBuilder.add("encryptVId", encryptVId);
            }
            if (TextUtils.isEmpty(metaData) == false) {
                formBuilder.add("metaData", metaData);
            }
            if (TextUtils.isEmpty(talkGroupDatetime) == false) {
                formBuilder.add("talkGroupDatetime", talkGroupDatetime);
            }
            if (TextUtils.isEmpty(pageSize)) {
                formBuilder.add("pageSize", "10");
            } else {
                formBuilder.add("pageSize", pageSize);
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();
        Response response = httpClient.newCall(request).execute();
        logSyncText(SYNC_TAG, message + "请求结束");
        EChatCoreUtils.nativeDebug(message + "请求结束");
        return response;
    }

    /**
     * Static bridges like this one call the matching instance method on target.
     */
    public static void executeCallbackTaskOn(ChatRoamManager target, Runnable task, SyncCallback callback) {
        target.executeCallbackTask(task, callback);
    }

    /**
     * onSuccess follows a task that returns normally. Cancel and failure both call onError, and
     * failure first reports errorAndStop with the exception message.
     */
    public final void executeCallbackTask(Runnable task, SyncCallback callback) {
        // Runs task on the ThreadUtils CPU pool; a RuntimeException thrown by the task counts as
        // failure. A null task finishes at once as a success, and a null callback is skipped.
        ThreadUtils.executeByCpu(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                if (task != null) {
                    task.run();
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag(SYNC_TAG, "message sync task error", t);
                sendSyncStatusOn(ChatRoamManager.this, "异常问题 -> " + t.getLocalizedMessage());
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Getters MessageHandler uses to compare msg.what with the event codes.
     */
    public static int getTouchSyncEvent() {
        return EVENT_TOUCH_SYNC;
    }

    public static int getForceRunEvent() {
        return FORCE_RUN_EVENT;
    }

    public static int getRoamEvent() {
        return EVENT_ROAM;
    }

    public static int getWebsocketRoamEvent() {
        return EVENT_WEBSOCKET_ROAM;
    }

    public static void setCurrentEventOn(ChatRoamManager target, int currentStatus) {
        target.setCurrentEvent(currentStatus);
    }

    public static void startSyncTaskOn(ChatRoamManager target) {
        target.startSyncTask();
    }

    public static boolean isRoamEnabledOn(ChatRoamManager target) {
        return target.roamEnabled;
    }

    public static boolean pullLastFullHistoryOn(ChatRoamManager target, Chat chat) throws IOException {
        return target.pullLastFullHistory(chat);
    }

    /**
     * Routes msg to reportErrorAndStop, so the status sent is errorAndStop.
     */
    public static void sendSyncStatusOn(ChatRoamManager target, String msg) {
        target.reportErrorAndStop(msg);
    }

    public static void fetchFullMessageOn(ChatRoamManager target, Chat chat) throws IOException {
        target.fetchFullMessage(chat);
    }

    public static void sendEventWithDataOn(ChatRoamManager target, int event, Object obj, long delay) {
        target.sendEventWithData(event, obj, delay);
    }

    public static void sendEventDelayedOn(ChatRoamManager target, int event, long delay) {
        target.sendEventDelayed(event, delay);
    }

    /**
     * Short wrappers over logSync and logSyncPriority, gated the same way by DebugFlags.
     */
    public static void logSyncText(String tag, String msg) {
        logSync(tag, msg);
    }

    public static void logSyncPriorityText(int priority, String tag, String msg) {
        logSyncPriority(priority, tag, msg);
    }
}
