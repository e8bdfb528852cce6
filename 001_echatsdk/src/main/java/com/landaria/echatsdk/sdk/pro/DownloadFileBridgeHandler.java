/*
 * Handles the H5 "downloadFile" bridge call. handle parses and checks the JSON request, then
 * startDownload does the work on an IO thread: it looks up the chat message by identityKey for the
 * current company, picks a target path under the app's external "EChat/Downloads" directory, saves
 * the download options into the message's native extras, and queues the url, key and path in
 * ParamCache before starting EChatDownloadService. If the message already shows loadStatus 1 and
 * no forced re-download is asked for, it pushes the message back to the page through
 * sendProgressToJs instead. Failures reach the page through the base bridge's error callbacks.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.service.EChatDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件的处理器，此处可以下载文件或者图片甚至任何文件
 */
public class DownloadFileBridgeHandler extends BaseBridge {

    public static final String FUNCTION_NAME = "downloadFile";

    public DownloadFileBridgeHandler(Activity context, AgentWeb agentWeb) {
        super(context, agentWeb);
    }

    @Override
    public String getErrorFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public String handle(String data) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", TextFormatter.concat("[DEBUG] DownloadFile h5 params: ", data));
        }

        // Empty or unparsable input stops here with an error callback, and nothing is queued.
        if (TextUtils.isEmpty(data)) {
            sendErrorType(0);
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            sendErrorType(0);
            return null;
        }

        final String identityKey = jsonObject.optString("identityKey");
        final String url = jsonObject.optString("url");
        final String filename = jsonObject.optString("fileName");
        // optInt yields 0 for a missing key, so an omitted downloadType takes the 0 path in
        // startDownload and an omitted isNeedOpen is stored as 0.
        final int downloadType = jsonObject.optInt("downloadType");
        final int isNeedOpen = jsonObject.optInt("isNeedOpen");


        if (TextUtils.isEmpty(identityKey)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(filename)
        ) {
            sendErrorCallback(0, "缺少参数");
            return null;
        }

        // The hosting activity must implement ConversationInfo, and its company id scopes the
        // message lookup.
        long conversationId = ((ConversationInfo) getActivity()).getCompanyId();
        startDownload(
                conversationId,
                identityKey,
                url,
                filename,
                downloadType,
                isNeedOpen
        );
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    public final void startDownload(
            final long companyId,
            final String identityKey,
            final String url,
            final String filename,
            final int downloadType,
            final int isNeedOpen) {
        // All database and file work runs on ThreadUtils' IO pool. Any exception thrown here,
        // including the IOException from isInsideDir, ends in onFail below.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                ChatMessageRepository localSource
                        = EChatCore.getInstance().getMessageRepository();

                CachingFileDataSource mediaRepository = EChatCore.getInstance().getMediaRepository();

                final ChatMessage chatMessage = localSource
                        .getMessageByIdentityKey(EChatCore.getInstance().getVisitorId(), companyId, identityKey);
                mediaRepository.load(identityKey);
                if (chatMessage != null) {
                    String destPath = Utils.getApp().getExternalFilesDir("EChat").getAbsolutePath()

                            + File.separator + "Downloads";
                    File destDir = new File(destPath);

                    // A plain file sitting on the directory's path is deleted and replaced by a
                    // directory, so the download target can be created inside it.
                    if (destDir.exists()) {
                        if (destDir.isFile()) {
                            FileUtils.delete(destDir);
                            destDir.mkdirs();
                        }
                    } else {
                        destDir.mkdirs();
                    }

                    Map nativeMap = chatMessage.getNativeExtra();
                    final String pathFile;
                    if (nativeMap != null && !nativeMap.isEmpty()) {
                        String localFile = toStringValue(getMapValue(nativeMap, "localFile"));
                        int loadStatus = toInt(getMapValue(nativeMap, "loadStatus"));
                        // With loadStatus 1 and downloadType 0, the message is reported to the
                        // page as it is and no download is queued. With downloadType 1 or an empty
                        // localFile, a fresh non-colliding name is chosen. Otherwise the plain
                        // name is reused, so an existing file of that name is targeted again.
                        if (loadStatus == 1 && downloadType == 0) {
                            sendProgressToJs(chatMessage);
                            return null;
                        } else if (TextUtils.isEmpty(localFile) || downloadType == 1) {
                            pathFile = resolveUniqueFile(destPath, filename);
                        } else {
                            pathFile = new File(destPath, filename).getAbsolutePath();
                        }
                    } else {
                        // A message without extras gets a new map, which is filled and saved
                        // below.
                        nativeMap = new HashMap<>();
                        pathFile = resolveUniqueFile(destPath, filename);
                    }
                    // Rejects names such as "../x" whose canonical path leaves the Downloads
                    // directory; the message is then left unsaved and nothing is queued.
                    if (!isInsideDir(destPath, pathFile)) {
                        sendErrorCallback(0, "文件名无效");
                        return null;
                    }
                    // The options are written into the message and saved before the download is
                    // queued and the service is started.
                    nativeMap.put("downloadType", downloadType);
                    nativeMap.put("isNeedOpen", isNeedOpen);
                    chatMessage.setNativeExtra(nativeMap);

                    // 更新本地文件详情
                    localSource.saveMessage(chatMessage);


                    //添加下載參數
                    ParamCache
                            .SingletonHolder
                            .getInstance()
                            .addDownloadParam(
                                    url,
                                    identityKey,
                                    pathFile
                            );

                    //添加新消息
                    ParamCache
                            .SingletonHolder
                            .getInstance()
                            .putMessage(identityKey, chatMessage);

                    //启动后台服务
                    Intent intent = new Intent(getActivity(), EChatDownloadService.class);
                    ((Context) getActivity()).startService(intent);

                }else {
                    sendErrorCallback(0,"未查找到该文件消息");
                }

                return null;
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onCancel() {

            }

            // Any exception from doInBackground reports error type 1 to the page and is logged.
            @Override
            public void onFail(Throwable t) {
                sendErrorCallback(1,"处理下载错误");

                LogUtils.eTag("EChat_Bridge", t);
            }
        });

    }

    /**
     * The trailing separator makes the check reject the directory itself and siblings sharing its
     * prefix. For example, with base "/d/Downloads/", the path "/d/Downloads2/a" fails.
     */
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        String base = new File(dirPath).getCanonicalPath() + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(base);
    }

    /**
     * Inserts a counter before the last extension until no file exists. If "a.pdf" and "a(1).pdf"
     * exist, the loop tries "a(1).pdf" and then returns "a(2).pdf". Each candidate is built from
     * the original name, so suffixes never stack, and a name without a dot gets the counter at the
     * end, as "notes(1)". Existence is checked only at call time.
     */
    public static String resolveUniqueFile(String dirPath, String fileName) {

        int c = 0;

        File targetFile = new File(dirPath, fileName);
        while (targetFile.exists()) {
            int temp = fileName.lastIndexOf(".");
            String candidate;
            if (temp == -1) {
                candidate = fileName + "(" + (++c) + ")";
            } else {
                candidate = fileName.substring(0, temp) + "(" + (++c) + ")" + fileName.substring(temp);
            }
            targetFile = new File(dirPath, candidate);
        }

        return targetFile.getAbsolutePath();
    }

    /**
     * On the UI thread, calls the page's callEchatJs function with a JSON object whose
     * functionName is "downloadProgress" and whose value is the whole message serialized by Gson.
     */
    public final void sendProgressToJs(ChatMessage msg) {
        try {
            final Map<String, Object> params = new HashMap<>();
            params.put("functionName", "downloadProgress");
            params.put("value", msg);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace()
                            .quickCallJs("callEchatJs", GsonUtils.toJson(params));
                }
            });

        } catch (Exception e) {
            LogUtils.eTag("EChat_Bridge", e);
        }


    }

    /**
     * Static forwarder to sendProgressToJs on the given handler.
     */
    public static void sendDownloadMessage(DownloadFileBridgeHandler handler, ChatMessage s){
        handler.sendProgressToJs(s);
    }
}
