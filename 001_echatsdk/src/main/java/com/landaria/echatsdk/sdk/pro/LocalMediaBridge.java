/*
 * Resends a locally stored image, video or voice message at the request of the web page, which
 * passes the message's client file id. handle looks the message up by visitor, the hosting
 * activity's company and that id, then routes it by its et value to one of three send methods.
 * Each send method checks that the local file still exists. It then updates the stored message on
 * an IO thread, queues the upload and returns a prepareUpload payload, which is pushed to the page
 * before the upload service is started. Every failure goes back to the page as an errorCallback
 * through reportErrorWithReason, and handle itself always returns null.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.model.local.ImageLocalMsg;
import com.landaria.echatsdk.model.local.VideoLocalMsg;
import com.landaria.echatsdk.model.local.VoiceLocalMsg;
import com.landaria.echatsdk.service.EChatUploadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMediaBridge extends BaseBridge {
    /**
     * Sent as errorFunctionName in every error payload so the page can tie the error to its resend
     * request.
     */
    public static final String resendFileFunction = "resendFile";
    /**
     * Also used as the error type for a missing file or a background failure, while missing input
     * or data is reported with type 0.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SECONDARY = 2;
    /**
     * Chosen at construction; the two-argument constructor sets it to TYPE_DEFAULT.
     */
    public int messageType;

    public LocalMediaBridge(Activity activity, AgentWeb agentWeb) {
        this(activity, agentWeb, TYPE_DEFAULT);
    }

    public LocalMediaBridge(Activity activity, AgentWeb agentWeb, int type) {
        super(activity, agentWeb);
        this.messageType = type;
    }

    @Override
    public String handle(String params) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", StringConcatUtils.concat("[DEBUG] handle h5 params: ", params));
        }
        // The whole raw parameter string is used as the client file id, with no parsing.
        String msgUniId = params;
        // An empty or null id is reported with type 0 and no lookup is made.
        if (TextUtils.isEmpty(msgUniId)) {
            reportError(0);
            return null;
        }
        ChatMessageRepository messageRepository = EChatCore.getInstance().getMessageRepository();
        // The hosting activity must implement ConversationInfo, or this cast throws.
        long chatId = ((ConversationInfo) getActivity()).getCompanyId();
        ChatMessage message =
                messageRepository.getMessageByClientFileId(EChatCore.getInstance().getVisitorId(), chatId,
                        msgUniId);
        if (message == null) {
            reportError(0);
        } else {
            // The et value decides which local message class the stored data map is converted
            // into; any other et value is ignored and no error is reported.
            String et = message.getEt();
            if ("161".equals(et)) {
                sendImageMessage(GsonUtils.fromJson(GsonUtils.toJson(message.getData()), ImageLocalMsg.class), message);
            } else if ("162".equals(et)) {
                sendVideoMessage(GsonUtils.fromJson(GsonUtils.toJson(message.getData()), VideoLocalMsg.class), message);
            } else if ("163".equals(et)) {
                sendVoiceMessage(GsonUtils.fromJson(GsonUtils.toJson(message.getData()), VoiceLocalMsg.class), message);
            }
        }
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    public final void sendImageMessage(ImageLocalMsg imageMsg, ChatMessage chatMessage) {
        if (imageMsg == null) {
            reportErrorWithReason(0, "数据不存在");
            return;
        }
        boolean exists = false;
        String localFile = imageMsg.getLocalFile();
        // content URIs are checked through a query helper, file URIs through their decoded path,
        // and any other string is treated as a plain filesystem path.
        if (EChatCoreUtils.isContent(localFile)) {
            exists = EChatCoreUtils.queryUriFilExists(getActivity(), Uri.parse(localFile));
        } else {
            File imageFile;
            if (EChatCoreUtils.isFile(localFile)) {
                imageFile = new File(Uri.parse(localFile).getPath());
            } else {
                imageFile = new File(localFile);
            }
            if (imageFile != null && imageFile.exists()) {
                exists = true;
            }
        }
        if (!exists) {
            // A missing file is reported with type 1, so the page can tell it apart from missing
            // data (type 0).
            reportErrorWithReason(TYPE_DEFAULT, "文件不存在");
            return;
        }
        // The repository write and queueing run off the main thread; ThreadUtils delivers
        // onSuccess and onFail back on the main thread, where the Activity and service calls
        // happen.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                ((ConversationInfo) getActivity()).getCompanyId();
                // Status 2 is set on both the upload item and the stored row, so the persisted
                // message and the queued upload agree.
                imageMsg.setSendStatus(2);
                // temp is the same object the caller passed in, not a copy, so these changes also
                // show on that instance.
                ChatMessage temp = chatMessage;
                temp.setIsForward(1);
                temp.setShow(1);
                temp.setSendStatus(2);
                // Only the image path rewrites et; the video and voice paths keep the stored
                // value.
                temp.setEt("161");
                temp.updateTm();
                // The stored data is replaced by the local message serialized to JSON and read
                // back as a String-to-Object map.
                temp.setData(GsonUtils.fromJson(imageMsg.toJSONString(),
                        GsonUtils.getMapType(String.class, Object.class)));
                EChatCore.getInstance().getMessageRepository().updateMessage(temp);
                // Queued before the payload is returned, so the upload service started in
                // onSuccess can find the item.
                UploadConfig.InstanceHolder.getInstance().enqueueMsg(imageMsg);
                Map<String, Object> jsMap = new HashMap<>();
                jsMap.put("functionName", "prepareUpload");
                jsMap.put("value", temp);
                // Builds {"functionName":"prepareUpload","value":<updated message>} for the page.
                return GsonUtils.toJson(jsMap);
            }

            @Override
            public void onSuccess(String result) {
                callJSFunction(result);
                Intent uploadService = new Intent(getActivity(), EChatUploadService.class);
                // Started after every successful resend; if the service is already running,
                // Android delivers the new start to the existing instance.
                getActivity().startService(uploadService);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "SDK error, create media msg failed", t);
                // The throwable's message is appended to the reason text the page receives.
                reportErrorWithReason(TYPE_DEFAULT, "Native异常：" + t.getMessage());
            }
        });
    }

    public final void sendVideoMessage(VideoLocalMsg videoMsg, ChatMessage chatMessage) {
        if (videoMsg == null) {
            reportErrorWithReason(0, "数据不存在");
            return;
        }
        boolean exists = false;
        String fileUri = videoMsg.getLocalVideoPath();
        // Same existence check as for images, applied to the local video path.
        if (EChatCoreUtils.isContent(fileUri)) {
            exists = EChatCoreUtils.queryUriFilExists(getActivity(), Uri.parse(fileUri));
        } else {
            File videoFile;
            if (EChatCoreUtils.isFile(fileUri)) {
                videoFile = new File(Uri.parse(fileUri).getPath());
            } else {
                videoFile = new File(fileUri);
            }
            if (videoFile != null && videoFile.exists()) {
                exists = true;
            }
        }
        if (!exists) {
            reportErrorWithReason(TYPE_DEFAULT, "文件不存在");
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                videoMsg.setSendStatus(2);
                ChatMessage temp = chatMessage;
                temp.updateTm();
                temp.setIsForward(1);
                temp.setShow(1);
                temp.setSendStatus(2);
                // Unlike the image path, et is left as stored, so a video resend keeps its
                // original type.
                temp.setData(GsonUtils.fromJson(videoMsg.toJSONString(), GsonUtils.getMapType(String.class,
                        Object.class)));
                EChatCore.getInstance().getMessageRepository().updateMessage(temp);
                UploadConfig.InstanceHolder.getInstance().enqueueMsg(videoMsg);
                Map<String, Object> jsMap = new HashMap<>();
                jsMap.put("functionName", "prepareUpload");
                jsMap.put("value", temp);
                return GsonUtils.toJson(jsMap);
            }

            @Override
            public void onSuccess(String result) {
                callJSFunction(result);
                Intent uploadService = new Intent(getActivity(), EChatUploadService.class);
                getActivity().startService(uploadService);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "SDK error, create media msg failed", t);
                reportErrorWithReason(TYPE_DEFAULT, "Native异常：" + t.getMessage());
            }
        });
    }

    public final void sendVoiceMessage(VoiceLocalMsg voiceMsg, ChatMessage chatMessage) {
        if (voiceMsg == null) {
            reportErrorWithReason(0, "数据不存在");
            return;
        }
        // Voice files have no content URI branch; the string is resolved either as a file URI path
        // or as a plain path.
        File voiceFile;
        String filePath = voiceMsg.getLocalFile();
        if (EChatCoreUtils.isFile(filePath)) {
            voiceFile = new File(Uri.parse(filePath).getPath());
        } else {
            voiceFile = new File(filePath);
        }
        // A missing voice file is reported with type 1, the same way as for images and videos.
        if (!voiceFile.exists()) {
            reportErrorWithReason(TYPE_DEFAULT, "文件不存在");
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                voiceMsg.setSendStatus(2);
                ChatMessage temp = chatMessage;
                temp.updateTm();
                temp.setIsForward(1);
                temp.setShow(1);
                temp.setSendStatus(2);
                temp.setData(GsonUtils.fromJson(voiceMsg.toJSONString(), GsonUtils.getMapType(String.class,
                        Object.class)));
                EChatCore.getInstance().getMessageRepository().updateMessage(temp);
                UploadConfig.InstanceHolder.getInstance().enqueueMsg(voiceMsg);
                Map<String, Object> jsMap = new HashMap<>();
                jsMap.put("functionName", "prepareUpload");
                jsMap.put("value", temp);
                return GsonUtils.toJson(jsMap);
            }

            @Override
            public void onSuccess(String result) {
                callJSFunction(result);
                Intent uploadService = new Intent(getActivity(), EChatUploadService.class);
                getActivity().startService(uploadService);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "SDK error, create voice msg failed", t);
                reportErrorWithReason(TYPE_DEFAULT, "Native异常：" + t.getMessage());
            }
        });
    }

    public final void reportError(int type) {
        // Reports an error without a reason field.
        reportErrorWithReason(type, null);
    }

    /**
     * Builds
     * {"functionName":"errorCallback","value":{"errorFunctionName":"resendFile","type":type,"reason":reason}};
     * the reason key is left out when the reason is null or empty.
     */
    public final void reportErrorWithReason(int type, String reason) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject value = new JSONObject();
            value.putOpt("errorFunctionName", resendFileFunction);
            value.putOpt("type", type);
            if (!TextUtils.isEmpty(reason)) {
                value.putOpt("reason", reason);
            }
            jsonObject.putOpt("functionName", "errorCallback");
            jsonObject.putOpt("value", value);
            // The JavaScript call is posted to the UI thread because WebView calls must run there,
            // which lets this method be called from background callbacks too.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs", jsonObject.toString());
                }
            });
        } catch (JSONException e) {
            // A JSON build failure is only logged, so in that case the page gets no callback.
            LogUtils.eTag("EChat_Bridge", e);
        }
    }
}
