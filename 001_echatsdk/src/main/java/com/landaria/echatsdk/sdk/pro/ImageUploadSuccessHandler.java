/*
 * Reconciles an image-upload-success push with the local chat store. The incoming map is turned
 * into the typed push model. The stored message is found by client file id or by file identity,
 * then either updated with the server's image links, sizes, mid and staff fields, or replaced by a
 * new sent record built from the push alone. A duplicate check on the push's bin decides whether
 * i18n rule handling, the upload-success callback and the last-content update run. In both
 * branches the entity's data map is rebuilt from the local message's JSON so the two stay in step.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import com.landaria.echatsdk.connect.model.receive.MT865ImageUploadSuccessfulMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.model.local.ImageLocalMsg;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class ImageUploadSuccessHandler extends ChatMessageHelper {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "mt = 865 upload image successful message");
        }
        // Hands off to the map overload so both entry points share one path.
        onMessage(channel, message.getDataAsMap());
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Map<String, Object> data) {
        // Converts map to JSON to typed object with Gson, so map keys must match the model's field
        // names to be picked up.
        MT865ImageUploadSuccessfulMessage uploadSuccessPush = GsonUtils.fromJson(GsonUtils.toJson(data), MT865ImageUploadSuccessfulMessage.class);
        ChatMessage entity;
        ImageLocalMsg localMsg;
        Map<String, Object> msgData;
        long time;
        // A missing or non-positive tm falls back to the current time, e.g. tm 0 gives now. Only
        // createTime uses this value; the local message still gets the raw tm.
        if (uploadSuccessPush.getTm() == null || !(uploadSuccessPush.getTm() > 0)) {
            time = TimeUtils.getNowMills();
        } else {
            time = uploadSuccessPush.getTm();
        }
        String visitorId = EChatCore.getInstance().getVisitorId();
        String operate = null;
        long companyId = 0;
        int mType = uploadSuccessPush.getTalkType();
        String talkId = uploadSuccessPush.getTalkId();
        // For example talk type 2 and talk id "abc" give "2_abc". It is applied only when the talk
        // id is non-empty and the type is above zero.
        String talkGroupId = mType + "_" + talkId;
        // Computed once before either branch saves, so both branches and the final update see the
        // same answer.
        boolean deduplicate = isMessageDeduplicate(uploadSuccessPush.getBin());
        // The client file id is used only when it is non-empty and differs from the file identity;
        // otherwise the lookup goes by identity key.
        if (!TextUtils.isEmpty(uploadSuccessPush.getClientFileId()) && !uploadSuccessPush.getClientFileId().equals(uploadSuccessPush.getFileIdentity())) {
            entity = EChatCore.getInstance().getMessageRepository().getMessageByClientFileId(
                    visitorId, uploadSuccessPush.getCompanyId(), uploadSuccessPush.getClientFileId());
        } else {
            entity = EChatCore.getInstance().getMessageRepository().getMessageByIdentityKey(
                    visitorId, uploadSuccessPush.getCompanyId(), uploadSuccessPush.getFileIdentity());
        }
        if (entity != null) {
            // The cast assumes a matched record converts to an image message.
            localMsg = (ImageLocalMsg) ChatMessageHelper.toLocalMsg(entity);
            localMsg.setIdentityKey(uploadSuccessPush.getFileIdentity());
            localMsg.setSmallImg(uploadSuccessPush.getSmallImg());
            localMsg.setSmallLenth(uploadSuccessPush.getSmallLenth());
            localMsg.setBigImg(uploadSuccessPush.getBigImg());
            localMsg.setBigLenth(uploadSuccessPush.getBigLenth());
            localMsg.setSourceImg(uploadSuccessPush.getSourceImg());
            localMsg.setSourceLenth(uploadSuccessPush.getSourceLenth());
            localMsg.setFileName(uploadSuccessPush.getFileName());
            localMsg.setMid(uploadSuccessPush.getMid());
            localMsg.setStaffId(uploadSuccessPush.getStaffId());
            localMsg.setStaffNickName(uploadSuccessPush.getStaffNickName());
            // Send status 1 and progress 100 are set on the local copy and mirrored on the entity
            // fields below.
            localMsg.setSendStatus(1);
            localMsg.setTm(uploadSuccessPush.getTm());
            localMsg.setProgress(100);

            // The entity's data is replaced by the updated local message. msgData is kept for the
            // rule handling call further down.
            entity.setData(msgData = GsonUtils.fromJson(localMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
            if (!TextUtils.isEmpty(talkId) && mType > 0) {
                entity.setTalkGroupId(talkGroupId);
            }
            entity.setMid(uploadSuccessPush.getMid().intValue());
            entity.setSendStatus(1);
            entity.setIsForward(1);
            entity.setUpdateTime(TimeUtils.getNowMills());
            // The creation time is overwritten with the push time, or with now when tm was
            // missing.
            entity.setCreateTime(time);
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag("EChat_CM", "mt = 865, update local data and status, deduplicate -> " + deduplicate + ", data -> " + GsonUtils.toJson(entity));
            }
            // Saved before the non-duplicate side effects, so a repeated push still stores the
            // latest fields.
            EChatCore.getInstance().getMessageRepository().saveMessage(entity);
            if (!deduplicate) {
                try {
                    // Any exception from rule handling is swallowed. operate then stays null and
                    // is still passed to updateLastContent.
                    operate = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(msgData, true);
                } catch (Exception e) {
                    // ignore
                }
                // companyId is set here only for non-duplicates, the only case in which it is read
                // later.
                companyId = entity.getCompanyId();
                sendUploadSuccess(entity);
            }
        } else {
            if (DebugFlags.isConnectDebug()) {
                LogUtils.iTag("EChat_CM", "mt = 865, can't match identityKey or clientFileId");
            }
            // No stored message matched, so a fresh record is built entirely from the push.
            companyId = uploadSuccessPush.getCompanyId();
            localMsg = new ImageLocalMsg();
            localMsg.setIdentityKey(uploadSuccessPush.getFileIdentity());
            localMsg.setSmallImg(uploadSuccessPush.getSmallImg());
            localMsg.setSmallLenth(uploadSuccessPush.getSmallLenth());
            localMsg.setBigImg(uploadSuccessPush.getBigImg());
            localMsg.setBigLenth(uploadSuccessPush.getBigLenth());
            localMsg.setSourceImg(uploadSuccessPush.getSourceImg());
            localMsg.setSourceLenth(uploadSuccessPush.getSourceLenth());
            localMsg.setFileName(uploadSuccessPush.getFileName());
            localMsg.setMid(uploadSuccessPush.getMid());
            localMsg.setStaffId(uploadSuccessPush.getStaffId());
            localMsg.setStaffNickName(uploadSuccessPush.getStaffNickName());
            localMsg.setSendStatus(1);
            localMsg.setTm(uploadSuccessPush.getTm());
            // Message type, visitor id and company id are set only in this branch, because there
            // is no existing record to inherit them from.
            localMsg.setMsgType(1);
            localMsg.setVisitorId(visitorId);
            localMsg.setCompanyId(uploadSuccessPush.getCompanyId().intValue());
            localMsg.setProgress(100);

            entity = new ChatMessage();
            entity.setData(msgData = GsonUtils.fromJson(localMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
            if (!TextUtils.isEmpty(talkId) && mType > 0) {
                entity.setTalkGroupId(talkGroupId);
            }
            entity.setCreateTime(time);
            entity.updateTm();
            entity.setVisitorId(localMsg.getVisitorId());
            entity.setCompanyId(localMsg.getCompanyId());
            entity.setClientFileId(uploadSuccessPush.getClientFileId());
            entity.setIdentityKey(uploadSuccessPush.getFileIdentity());
            // Here the forward flag follows the duplicate check (1 if duplicate, 0 otherwise),
            // whereas the update branch always sets 1.
            entity.setIsForward(deduplicate ? 1 : 0);
            entity.setShow(1);
            entity.setEt("161");
            entity.setMid(uploadSuccessPush.getMid().intValue());
            entity.setSendStatus(1);
            if (!deduplicate) {
                try {
                    operate = I18nRulesUtils.getInstance(Utils.getApp().getApplicationContext()).handleSendMessage(msgData, true);
                } catch (Exception e) {
                    // do nothing
                }
            }
            // Unlike the update branch, the save happens after rule handling.
            EChatCore.getInstance().getMessageRepository().saveMessage(entity);
        }
        // Runs for non-duplicates only, using the company id from whichever branch ran.
        if (!deduplicate) {
            updateLastContent(companyId, operate);
        }
    }
}
