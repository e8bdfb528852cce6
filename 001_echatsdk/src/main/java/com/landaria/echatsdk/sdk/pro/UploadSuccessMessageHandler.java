/*
 * Handles the server push reporting that a video, voice or other file upload finished. The map is
 * bound to an MT866VideoUploadSuccessfulMessage and matched to a stored ChatMessage by client file
 * id or file identity. A matched row gets the remote URL, size, mid and staff details and is
 * marked sent; with no match, a new ChatMessage is built according to the file type. The bin flag
 * from isMessageDeduplicate marks a duplicate. Duplicates are still saved, but for them both the
 * upload-success notice and the last-content update are skipped.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import com.landaria.echatsdk.connect.model.receive.MT866VideoUploadSuccessfulMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.model.local.FileLocalMsg;
import com.landaria.echatsdk.model.local.LocalMsg;
import com.landaria.echatsdk.model.local.VideoLocalMsg;
import com.landaria.echatsdk.model.local.VoiceLocalMsg;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * 文件上传成功的处理
 */
public class UploadSuccessMessageHandler extends ChatMessageHelper {

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
        // The Message overload only extracts the data map and delegates, so both entry points
        // share one path.
        Map<String, Object> data = message.getDataAsMap();
        onMessage(clientSessionChannel, data);
    }

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Map<String, Object> data) {

        if(DebugFlags.isConnectDebug()){
            LogUtils.iTag("EChat_CM", "mt = 866 upload video/voice file successful", GsonUtils.toJson(data));
        }

        // Round-trips the map through JSON with Gson to get typed fields. Missing fields stay
        // null, so mid and companyId must be present because they are unboxed with intValue below.
        MT866VideoUploadSuccessfulMessage receive = GsonUtils.fromJson(GsonUtils.toJson(data), MT866VideoUploadSuccessfulMessage.class);
        long tm;
        // A missing or non-positive server time falls back to now; for example, tm 0 gives the
        // current millis. Only createTime uses this fallback, while the payload objects get
        // receive.getTm() as it came.
        if (receive.getTm() != null && receive.getTm() > 0) {
            tm = receive.getTm();
        } else {
            tm = TimeUtils.getNowMills();
        }
        String vid = EChatCore.getInstance().getVisitorId();
        int talkType = receive.getTalkType();
        String talkId = receive.getTalkId();
        // Joins type and id with an underscore: talkType 3 and talkId "abc" give "3_abc". It is
        // applied only when talkId is non-empty and talkType is above 0.
        String talkGroupId = (talkType + "_") + talkId;
        String lastContent = null;
        Long companyId = receive.getCompanyId();
        ChatMessage chatMessage = null;
        // Computed once; true means this push is treated as a duplicate, and every branch below
        // reads it.
        boolean bin = isMessageDeduplicate(receive.getBin());
        /*
         * 根据分配的identityKey查询本地已存消息
         * 优先根据客户端分配的clientFileId查询，其次根据服务器分配的fileIdentity查询
         * */
        if (!TextUtils.isEmpty(receive.getClientFileId()) && !receive.getClientFileId().equals(receive.getFileIdentity())) {
            chatMessage = EChatCore.getInstance().getMessageRepository().getMessageByClientFileId(vid, receive.getCompanyId(), receive.getClientFileId());
        } else {
            chatMessage = EChatCore.getInstance().getMessageRepository().getMessageByIdentityKey(vid, receive.getCompanyId(), receive.getFileIdentity());
        }
        if (chatMessage != null) {
            //设置文件消息，更新本地消息
            LocalMsg localData = toLocalMsg(chatMessage);
            //已经存一次在数据库了
            if (localData instanceof VideoLocalMsg) {
                LogUtils.iTag("EChat_CM", "mt = 866, 视频数据");
                VideoLocalMsg videoLocalMsg = (VideoLocalMsg) localData;
                // The row's payload now carries the server file identity in place of whatever key
                // it was stored under.
                videoLocalMsg.setIdentityKey(receive.getFileIdentity());
                videoLocalMsg.setFileSize(receive.getFileSize());
                videoLocalMsg.setFileName(receive.getFileName());
                videoLocalMsg.setRemoteVideoPath(receive.getFileUrl());
                videoLocalMsg.setRemoteThumbnailPath(receive.getVideoThumbUrl());

                videoLocalMsg.setMid(receive.getMid());
                videoLocalMsg.setStaffId(receive.getStaffId());
                videoLocalMsg.setStaffNickName(receive.getStaffNickName());
                // Payload and row both get sendStatus 1, and the payload gets progress 100, so the
                // two stay consistent after the save.
                videoLocalMsg.setSendStatus(1);

                videoLocalMsg.setTm(receive.getTm());
                videoLocalMsg.setProgress(100);

                // The updated payload is serialized and parsed back into a Map, replacing the
                // row's data wholesale.
                Map<String, Object> dataMap = GsonUtils.fromJson(videoLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                chatMessage.setData(dataMap);

                if (!TextUtils.isEmpty(talkId) && talkType > 0) {
                    chatMessage.setTalkGroupId(talkGroupId);
                }
                // mid is narrowed from Long to int with intValue.
                chatMessage.setMid(receive.getMid().intValue());
                chatMessage.setSendStatus(1);
                // On this matched path isForward is 1 whatever bin is; new messages below take it
                // from bin instead.
                chatMessage.setIsForward(1);
                chatMessage.updateTm();
                if(DebugFlags.messageDebugEnabled){
                    LogUtils.iTag("EChat_CM", "mt = 866, video msg ,update local data and status, deduplicate -> " + (bin));
                }
                // The last-content text is built only for non-duplicates. A formatter exception is
                // swallowed and leaves lastContent null, so the final update is skipped.
                if (!bin) {
                    //不去重时生成最后一条消息的文本
                    try {
                        lastContent = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(dataMap, true);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Mirrors the video branch, but sets a remote file URL, no thumbnail, and leaves the
            // duration untouched.
            if (localData instanceof VoiceLocalMsg) {
                LogUtils.iTag("EChat_CM", "mt = 866, 音频数据");
                VoiceLocalMsg voiceLocalMsg = (VoiceLocalMsg) localData;
                voiceLocalMsg.setIdentityKey(receive.getFileIdentity());
                voiceLocalMsg.setFileSize(receive.getFileSize());
                voiceLocalMsg.setFileName(receive.getFileName());
                voiceLocalMsg.setRemoteFileUrl(receive.getFileUrl());

                voiceLocalMsg.setMid(receive.getMid());
                voiceLocalMsg.setStaffId(receive.getStaffId());
                voiceLocalMsg.setStaffNickName(receive.getStaffNickName());
                voiceLocalMsg.setSendStatus(1);

                voiceLocalMsg.setTm(receive.getTm());
                voiceLocalMsg.setProgress(100);

                Map<String, Object> dataMap = GsonUtils.fromJson(voiceLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                chatMessage.setData(dataMap);

                if (!TextUtils.isEmpty(talkId) && talkType > 0) {
                    chatMessage.setTalkGroupId(talkGroupId);
                }
                chatMessage.setMid(receive.getMid().intValue());
                chatMessage.setSendStatus(1);
                chatMessage.setIsForward(1);
                chatMessage.updateTm();
                if(DebugFlags.messageDebugEnabled){
                    LogUtils.iTag("EChat_CM", "mt = 866, voice msg ,update local data and status, deduplicate -> " + (bin));
                }
                if (!bin) {
                    //不去重时生成最后一条消息的文本
                    try {
                        lastContent = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(dataMap, true);
                    } catch (Exception ignored) {
                    }
                }
            }

            // Uses the fallback-adjusted tm, so createTime is never zero or negative even when the
            // server time is.
            chatMessage.setCreateTime(tm);

            LogUtils.iTag("EChat_CM", "mt = 866, update local data and status, save to db -> " + GsonUtils.toJson(chatMessage));
            // Saved even for duplicates; only sendUploadSuccess depends on bin.
            EChatCore.getInstance().getMessageRepository().saveMessage(chatMessage);
            if (!bin) {
                sendUploadSuccess(chatMessage);
            }
        } else {
            //附件其它信息消息，保存到本地
            switch (receive.getFileType()) {
                case 2://视频消息
                    VideoLocalMsg videoLocalMsg = new VideoLocalMsg();
                    videoLocalMsg.setIdentityKey(receive.getFileIdentity());
                    videoLocalMsg.setFileSize(receive.getFileSize());
                    videoLocalMsg.setFileName(receive.getFileName());
                    videoLocalMsg.setRemoteVideoPath(receive.getFileUrl());
                    videoLocalMsg.setRemoteThumbnailPath(receive.getVideoThumbUrl());

                    videoLocalMsg.setMid(receive.getMid());
                    videoLocalMsg.setStaffId(receive.getStaffId());
                    videoLocalMsg.setStaffNickName(receive.getStaffNickName());
                    videoLocalMsg.setSendStatus(1);

                    videoLocalMsg.setTm(receive.getTm());
                    videoLocalMsg.setProgress(100);
                    videoLocalMsg.setMsgType(1);

                    // Visitor and company id go into the payload first; the row then copies them
                    // from it, with companyId narrowed to int.
                    videoLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
                    videoLocalMsg.setCompanyId(receive.getCompanyId().intValue());
                    chatMessage = new ChatMessage();
                    Map<String, Object> dataMap = GsonUtils.fromJson(videoLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                    chatMessage.setData(dataMap);
                    if (!TextUtils.isEmpty(talkId) && talkType > 0) {
                        chatMessage.setTalkGroupId(talkGroupId);
                    }
                    chatMessage.setVisitorId(videoLocalMsg.getVisitorId());
                    chatMessage.setCompanyId(videoLocalMsg.getCompanyId());
                    chatMessage.setClientFileId(videoLocalMsg.getClientFileId());
                    chatMessage.setIdentityKey(videoLocalMsg.getIdentityKey());
                    // isForward follows bin here: 1 for a duplicate, 0 otherwise.
                    chatMessage.setIsForward(bin ? 1 : 0);
                    chatMessage.setShow(1);
                    // et comes from the payload object; only the generic file branch sets it
                    // explicitly.
                    chatMessage.setEt(videoLocalMsg.getEt());
                    chatMessage.setMid(receive.getMid().intValue());
                    chatMessage.setSendStatus(1);
                    chatMessage.setCreateTime(tm);
                    // createTime is set from the fallback tm before updateTm, matching the order
                    // on the matched path.
                    chatMessage.updateTm();
                    if (!bin) {
                        try {
                            lastContent = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(dataMap, true);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case 1://语音消息
                    VoiceLocalMsg voiceLocalMsg = new VoiceLocalMsg();
                    voiceLocalMsg.setIdentityKey(receive.getFileIdentity());
                    voiceLocalMsg.setFileSize(receive.getFileSize());
                    voiceLocalMsg.setFileName(receive.getFileName());
                    voiceLocalMsg.setRemoteFileUrl(receive.getFileUrl());

                    voiceLocalMsg.setMid(receive.getMid());
                    voiceLocalMsg.setStaffId(receive.getStaffId());
                    voiceLocalMsg.setStaffNickName(receive.getStaffNickName());
                    voiceLocalMsg.setSendStatus(1);

                    voiceLocalMsg.setTm(receive.getTm());
                    voiceLocalMsg.setProgress(100);
                    // Unlike the matched voice path, a new voice message also carries the duration
                    // from the push.
                    voiceLocalMsg.setDuration(receive.getVoiceDuration());
                    voiceLocalMsg.setMsgType(1);

                    voiceLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
                    voiceLocalMsg.setCompanyId(receive.getCompanyId().intValue());
                    chatMessage = new ChatMessage();
                    Map<String, Object> dataMap1 = GsonUtils.fromJson(voiceLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                    // Uses its own map so each case's payload stays separate within the shared
                    // switch scope.
                    chatMessage.setData(dataMap1);
                    if (!TextUtils.isEmpty(talkId) && talkType > 0) {
                        chatMessage.setTalkGroupId(talkGroupId);
                    }

                    chatMessage.setVisitorId(voiceLocalMsg.getVisitorId());
                    chatMessage.setCompanyId(voiceLocalMsg.getCompanyId());
                    chatMessage.setClientFileId(voiceLocalMsg.getClientFileId());
                    chatMessage.setIdentityKey(voiceLocalMsg.getIdentityKey());
                    chatMessage.setIsForward(bin ? 1 : 0);
                    chatMessage.setShow(1);
                    chatMessage.setEt(voiceLocalMsg.getEt());
                    chatMessage.setMid(receive.getMid().intValue());
                    chatMessage.setSendStatus(1);
                    chatMessage.setCreateTime(tm);
                    chatMessage.updateTm();
                    if (!bin) {
                        try {
                            lastContent = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(dataMap1, true);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case 0://其它文件消息
                    LogUtils.iTag("EChat_CM", "mt = 866, visitor send file from api");
                    FileLocalMsg fileLocalMsg = new FileLocalMsg();
                    fileLocalMsg.setIdentityKey(receive.getFileIdentity());
                    fileLocalMsg.setFileSize(receive.getFileSize());
                    fileLocalMsg.setFileName(receive.getFileName());
                    fileLocalMsg.setRemoteFileUrl(receive.getFileUrl());
                    // Fixed et and fileType values are set on the payload, and the row later
                    // copies this et.
                    fileLocalMsg.setEt("164");
                    fileLocalMsg.setFileType(2);

                    fileLocalMsg.setMid(receive.getMid());
                    fileLocalMsg.setStaffId(receive.getStaffId());
                    fileLocalMsg.setStaffNickName(receive.getStaffNickName());
                    fileLocalMsg.setProgress(100);
                    fileLocalMsg.setMsgType(1);
                    fileLocalMsg.setSendStatus(1);

                    fileLocalMsg.setTm(receive.getTm());
                    fileLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
                    fileLocalMsg.setCompanyId(receive.getCompanyId().intValue());
                    chatMessage = new ChatMessage();

                    // Same serialize-and-parse step as the other branches, so the row data matches
                    // the payload fields exactly.
                    Map<String, Object> dataMap2 = GsonUtils.fromJson(fileLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                    chatMessage.setData(dataMap2);

                    if (!TextUtils.isEmpty(talkId) && talkType > 0) {
                        chatMessage.setTalkGroupId(talkGroupId);
                    }

                    chatMessage.setVisitorId(fileLocalMsg.getVisitorId());
                    chatMessage.setCompanyId(fileLocalMsg.getCompanyId());
                    chatMessage.setClientFileId(fileLocalMsg.getClientFileId());
                    chatMessage.setIdentityKey(fileLocalMsg.getIdentityKey());
                    chatMessage.setIsForward(bin ? 1 : 0);
                    chatMessage.setShow(1);
                    chatMessage.setEt(fileLocalMsg.getEt());
                    chatMessage.setMid(receive.getMid().intValue());
                    chatMessage.setSendStatus(1);
                    chatMessage.setCreateTime(tm);
                    chatMessage.updateTm();
                    if (!bin) {
                        try {
                            lastContent = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(dataMap2, true);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                default:
                    break;
            }
            // Null only when fileType matched no case, so unknown types are logged nowhere and
            // nothing is stored.
            if (chatMessage != null) {
                if (DebugFlags.debugEnabled)
                    LogUtils.iTag("EChat_CM", "mt = 866, can't match identityKey or clientFileId, deduplicate = " + (bin) + ", et = " + chatMessage.getEt());
                // Stored whether or not it is a duplicate. This path never calls
                // sendUploadSuccess, unlike the matched-row path.
                EChatCore.getInstance().getMessageRepository().saveMessage(chatMessage);
            }
        }

        // Runs only for non-duplicates that produced non-empty text. companyId is the boxed Long
        // from the push, not the int copy stored on the row.
        if (!bin && !TextUtils.isEmpty(lastContent)) {
            updateLastContent(companyId, lastContent);
        }

    }
}
