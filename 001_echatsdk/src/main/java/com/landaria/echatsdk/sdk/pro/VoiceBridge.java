/*
 * Connects a web page's voice feature to native recording and playback. The page sends JSON
 * commands to handle(): type 1 checks or requests microphone permission and then configures the
 * shared AudioRecordManager with this bridge as its listener. Types 2 to 5 drive a recording and
 * are refused until that setup has set Select. Types 6 and 7 play and stop a clip through
 * AudioPlayManager. Recorder and player events come back through the listener methods and are sent
 * to the page by sendCallback on the UI thread. A finished recording is saved as a chat message on
 * an IO thread, queued for upload, reported to the page as "prepareUpload", and the upload service
 * is then started.
 */
package com.landaria.echatsdk.sdk.pro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.landaria.echatsdk.core.utils.audio.AudioPlayManager;
import com.landaria.echatsdk.core.utils.audio.AudioRecordManager;
import com.landaria.echatsdk.core.utils.audio.IAudioPlayListener;
import com.landaria.echatsdk.core.utils.audio.IAudioRecordListener;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.model.local.VoiceLocalMsg;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.permissions.OnPermissionCallback;
import com.landaria.echatsdk.service.EChatUploadService;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceBridge extends BaseBridge implements IAudioRecordListener, IAudioPlayListener {

    public static final String VOICE_FUNCTION = "voice";

    /**
     * Values of "type" in the callbacks sent to the page; error callbacks use type 0.
     */
    public static final int STATE_INIT = 1;
    public static final int DB_CHANGED = 2;
    public static final int TIMEOUT = 3;
    public static final int FINISH = 4;
    public static final int AUDIO_SHORT = 5;
    public static final int COMPLETE = 6;
    public static final int PERMISSION_REQUIRED = 7;

    /**
     * Becomes true after the first startRecording() has configured the recorder; handle() checks
     * it before types 2 to 5.
     */
    public boolean Select = false;

    public VoiceBridge(Activity act, AgentWeb agentWeb) {
        super(act, agentWeb);
    }

    /**
     * Probes the microphone by opening an 8000 Hz mono 16-bit recorder and reading 640 bytes,
     * which is 320 samples or 40 ms of audio. It returns true only if recording starts and the
     * read returns more than 0 bytes. Each path releases the recorder before returning.
     */
    @SuppressLint("MissingPermission")
    public static boolean isRecordAvailable() {
        int recordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        byte[] buffer = new byte[640];
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            audioRecord.release();
            return false;
        }
        // 录制中状态
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            return false;
        }
        // read() returns the byte count, or a negative error code; 0 or less is treated as "no
        // access".
        int startRecording = audioRecord.read(buffer, 0, 640);
        if (startRecording <= 0) {
            audioRecord.stop();
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    @Override
    public String handle(String param) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag(TAG, "[DEBUG] Voice h5 params: " + param);
        }
        if (TextUtils.isEmpty(param)) {
            sendError(0, "参数为空");
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(param);
        } catch (JSONException e) {
            sendError(0, "参数错误,无法解析JSON");
            return null;
        }
        // A missing or non-numeric "type" gives 0, which falls into the type < 6 branch and does
        // nothing except send the "not initialized" error if Select is false.
        int type1 = jsonObject.optInt("type");
        if (type1 == 1) {
            final int recordTime = jsonObject.optInt("record_time");
            boolean isExistPermission = false;
            // Below API 23, a granted permission is not taken as proof by itself; a real test
            // recording decides. From API 23 the granted check is enough.
            if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        isExistPermission = isRecordAvailable();
                    } catch (Exception ignore) {
                    }
                } else {
                    isExistPermission = true;
                }
            }
            // The page is first told the permission prompt is showing (type 7). Recording setup
            // runs only if the user grants every requested permission; a denial sends a type 0
            // error.
            if (!isExistPermission) {
                sendPermissionRequired();
                EPermissions.with(getActivity()).permission(Manifest.permission.RECORD_AUDIO)
                        .interceptor(new RealPermissionInterceptor(getActivity()))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                // 权限申请成功
                                if (allGranted) {
                                    startRecording(recordTime);
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                sendError(0, "用户未授权");
                            }
                        });
            } else {
                startRecording(recordTime);
            }
            return null;
        }

        // Types 2 start, 3 mark the recording as about to be cancelled, 4 continue it, and 5 stop
        // it, all on the shared AudioRecordManager.
        if (type1 < 6) {
            if (!Select) {
                sendError(0, "未初始化");
                return null;
            }

            if (type1 == 2) {
                LogManager.getInstance().collectLog(LogAction.VOICE, new LogContent("startRecord"));
                AudioRecordManager.getInstance(getActivity()).startRecord();
            }

            if (type1 == 3) {
                AudioRecordManager.getInstance(getActivity()).willCancelRecord();
            }

            if (type1 == 4) {
                AudioRecordManager.getInstance(getActivity()).continueRecord();
            }

            if (type1 == 5) {
                AudioRecordManager.getInstance(getActivity()).stopRecord();
            }
        } else {
            //播放
            if (type1 == 6) {

                String localFile = jsonObject.optString("localFile");
                // Falls back to the remote url when localFile is empty or names a file that no
                // longer exists; for example {"type":6,"localFile":"","url":"u"} plays "u".
                if (TextUtils.isEmpty(localFile) || !new File(localFile).exists()) localFile = jsonObject.optString("url");

                // This bridge is the play listener, so the end of playback reaches onComplete()
                // and becomes a COMPLETE callback.
                AudioPlayManager.getInstance().startPlay(getActivity(), Uri.parse(localFile), this);
            }

            //停止
            if (type1 == 7) {
                AudioPlayManager.getInstance().stopPlay();
            }
        }

        return null;
    }

    @Override
    public void initTipView() {
    }

    @Override
    public void setTimeoutTipView(int counter) {
        // The recorder's countdown value is passed to the page as "timeout" with type TIMEOUT.
        sendTimeout(counter);
    }

    @Override
    public void setRecordingTipView() {

    }

    @Override
    public void setAudioShortTipView() {
        sendAudioShort();
    }

    @Override
    public void setCancelTipView() {

    }

    @Override
    public void destroyTipView() {

    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onFinish(Uri audioPath, int duration) {
        if (audioPath == null) {
            return;
        }
        File file = new File(audioPath.getPath());
        if (file.exists()) {
            sendFinish(duration);
            saveVoiceMessage(audioPath, duration);
        } else {
            sendError(0, "录制失败");
        }
    }

    @Override
    public void onAudioDBChanged(int db) {
        sendDbChanged(db);
    }

    @Override
    public void onStart(Uri uri) {

    }

    @Override
    public void onStop(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {
        sendCallback(COMPLETE, null, null, null, null);
    }

    /**
     * On the first call, a record_time of 0 or less becomes 60, and the recorder gets its save
     * path, maximum duration and listener. Later calls only repeat the init callback, so a second
     * call with 30 keeps the limit set the first time.
     */
    public final void startRecording(int record_time) {
        if (!Select) {
            if (record_time <= 0) {
                record_time = 60;
            }
            String audioDstFilePath = EChatCoreUtils.getAudioDstFilePath();
            File file = new File(audioDstFilePath);
            // If the target path is missing, or is a plain file, it is deleted and recreated as a
            // directory.
            if (!file.exists() || file.isFile()) {
                file.delete();
                file.mkdirs();
            }

            AudioRecordManager.getInstance(getActivity()).setAudioSavePath(audioDstFilePath);
            AudioRecordManager.getInstance(getActivity()).setMaxVoiceDuration(record_time);
            AudioRecordManager.getInstance(getActivity()).setAudioRecordListener(this);
            sendInitSuccess();
            Select = true;
        } else {
            sendInitSuccess();
        }
    }

    public final void sendError(final int type, String errorMsg) {
        sendCallback(type, null, null, null, errorMsg);
    }

    public final void sendTimeout(final int argTimeout) {
        sendCallback(TIMEOUT, null, argTimeout, null, null);
    }

    public final void sendAudioShort() {
        sendCallback(AUDIO_SHORT, null, null, null, null);
    }

    public final void sendDbChanged(final int db) {
        sendCallback(DB_CHANGED, db, null, null, null);
    }

    public final void sendInitSuccess() {
        sendCallback(STATE_INIT, null, null, null, "初始化成功");
    }

    public final void sendPermissionRequired() {
        sendCallback(PERMISSION_REQUIRED, null, null, null, "弹出提示允许录制等权限窗口");
    }

    public final void sendFinish(final int duration) {
        sendCallback(FINISH, null, null, duration, null);
    }

    /**
     * Builds {"functionName":"voice","value":{...}} with "type" always present and each of
     * timeout, db, duration and reason only when given. For example sendDbChanged(42) yields value
     * {"type":2,"db":42}.
     */
    public final void sendCallback(final int type, final Integer db, final Integer timeout, final Integer duration, final String errorMsg) {
        try {
            JSONObject root = new JSONObject();
            JSONObject value = new JSONObject();
            value.putOpt("type", type);

            if (timeout != null) value.putOpt("timeout", timeout);

            if (db != null) value.putOpt("db", db);

            if (duration != null) value.putOpt("duration", duration);

            if (!TextUtils.isEmpty(errorMsg)) value.putOpt("reason", errorMsg);

            root.putOpt("functionName", VOICE_FUNCTION);
            root.putOpt("value", value);
            // The JavaScript call is posted to the UI thread, so callbacks from recorder threads
            // or the IO task can use this method.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w(TAG, "Voice: " + root.toString());
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs", root.toString());
                }
            });
        } catch (JSONException e1) {
            LogUtils.eTag(TAG, e1);
        }
    }

    /**
     * Builds the local voice record from the file path and duration, with fixed msgType 1 and
     * sendStatus 2. The hosting Activity must implement ConversationInfo, because the company id
     * is read by casting it.
     */
    public final void saveVoiceMessage(Uri audioUri, int duration) {
        VoiceLocalMsg voiceLocalMsg = new VoiceLocalMsg();
        voiceLocalMsg.setLocalFile(audioUri.getPath());
        voiceLocalMsg.setDuration(duration);
        voiceLocalMsg.setMsgType(1);
        voiceLocalMsg.setSendStatus(2);
        voiceLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
        long company_id = ((ConversationInfo) getActivity()).getCompanyId();
        voiceLocalMsg.setCompanyId(new Long(company_id).intValue());
        prepareUpload(voiceLocalMsg, company_id);
    }

    public final void prepareUpload(VoiceLocalMsg voiceLocalMsg, long company_id) {
        if (voiceLocalMsg == null) {
            return;
        }
        // The database work runs in background via ThreadUtils.executeByIo. onSuccess and onFail
        // receive the result afterwards, and a failure is reported to the page as a type 0 error.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {

                ChatMessageRepository messageRepository = EChatCore.getInstance().getMessageRepository();
                Long localMinTm = messageRepository.getLatestCreateTime(voiceLocalMsg.getVisitorId());
                // createTime is the visitor's latest stored create time, or the current time when
                // none is stored (null or 0 or less).
                if (localMinTm == null || localMinTm <= 0L) {
                    localMinTm = TimeUtils.getNowMills();
                }
                ChatMessage atomChatMessage = new ChatMessage();
                atomChatMessage.setCreateTime(localMinTm);
                atomChatMessage.updateTm();
                atomChatMessage.setVisitorId(voiceLocalMsg.getVisitorId());
                atomChatMessage.setCompanyId(voiceLocalMsg.getCompanyId());
                atomChatMessage.setClientFileId(voiceLocalMsg.getClientFileId());
                atomChatMessage.setIsForward(1);
                atomChatMessage.setShow(1);
                atomChatMessage.setEt("163");
                atomChatMessage.setSendStatus(voiceLocalMsg.getSendStatus());
                atomChatMessage.setMt(null);
                // The voice record is turned into its JSON and parsed back into a plain map, which
                // becomes the message's data.
                Map<String, Object> map = (Map<String, Object>) GsonUtils.fromJson(voiceLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                atomChatMessage.setData(map);

                // mid is taken from the repository's latest mid for this visitor and company and
                // narrowed to int.
                long latestMid = messageRepository.getLatestMid(atomChatMessage.getVisitorId(), Long.valueOf(atomChatMessage.getCompanyId().intValue()));

                atomChatMessage.setMid((int) latestMid);

                messageRepository.saveMessage(atomChatMessage);
                // After saving, the message is read back by its client file id to copy the echatId
                // onto the object that is sent to the page.
                atomChatMessage.setEchatId(messageRepository.getMessageByClientFileId(EChatCore.getInstance().getVisitorId(),
                        Long.valueOf(company_id), voiceLocalMsg.getClientFileId()).getEchatId());
                // The message is queued for upload only after it is stored, and the service that
                // sends it is started in onSuccess.
                UploadConfig.InstanceHolder.getInstance().enqueueMsg(voiceLocalMsg);
                HashMap<String, Object> result = new HashMap<>();
                result.put("functionName", "prepareUpload");
                result.put("value", atomChatMessage);
                return GsonUtils.toJson(result);
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.iTag(TAG, "[DEBUG] 上传 转发H5数据: " + result);
                callJSFunction(result);
                Intent intent = new Intent(getActivity(), EChatUploadService.class);
                getActivity().startService(intent);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag(TAG, "SDK error, create voice msg failed", t);
                sendError(0, "处理数据/db失败");
            }
        });
    }
}
