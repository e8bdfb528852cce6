/*
 * Room entity for the messages table, with one row per chat message. Each row holds visitor,
 * company and talk-group ids, a numeric mid, two string type codes et and mt, three map payloads,
 * bridge and file ids, an identity key, int flags for forwarding, send status and visibility, and
 * two timestamps. Besides getters and setters, updateTm and createTm stamp times from the clock.
 * Three predicates classify a message by which of et, mt, clientFileId and bridgeMsgId are set.
 * equals and hashCode use all 18 persisted fields.
 */
package com.landaria.echatsdk.datalib.entity;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Map;
import java.util.Objects;

/**
 * 会话消息
 */
@Entity(tableName = "messages")
public class ChatMessage {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echatId")
    private int echatId;
    /**
     * 用户Id
     */
    @ColumnInfo(name = "visitorId")
    private String visitorId;
    /**
     * 公司Id
     */
    @ColumnInfo(name = "companyId")
    private Integer companyId;
    /**
     * The column name is snake_case while the field is camelCase, so queries must use
     * talk_group_id.
     */
    @ColumnInfo(name = "talk_group_id")
    private String talkGroupId;
    /**
     * 消息Id
     */
    @ColumnInfo(name = "mid")
    private Integer mid;
    /**
     * echat消息类型
     */
    @ColumnInfo(name = "et")
    private String et;
    /**
     * 消息类型
     */
    @ColumnInfo(name = "mt")
    private String mt;
    /**
     * 主体消息内容
     */
    @ColumnInfo(name = "data")
    private Map<String, Object> data;

    /**
     * Room cannot store a Map<String, Object> column by itself, so data, h5Extra and nativeExtra
     * need a type converter for that type before they can be persisted.
     */
    @ColumnInfo(name = "h5Extra")
    private Map<String, Object> h5Extra;
    /**
     * 扩展信息
     */
    @ColumnInfo(name = "nativeExtra")
    private Map<String, Object> nativeExtra;
    /**
     * H5 消息Id
     */
    @ColumnInfo(name = "bridgeMsgId")
    private String bridgeMsgId;
    /**
     * 文件Id
     */
    @ColumnInfo(name = "clientFileId")
    private String clientFileId;
    /**
     * 转发身份Id
     */
    @ColumnInfo(name = "identityKey")
    private String identityKey;
    /**
     * 是否是转发
     */
    @ColumnInfo(name = "isForward")
    private int isForward = 0;
    /**
     * 消息发送状态
     */
    @ColumnInfo(name = "sendStatus")
    private int sendStatus = 0;
    /**
     * 是否显示
     */
    @ColumnInfo(name = "show")
    private int show;
    /**
     * 更新时间
     */
    @ColumnInfo(name = "updateTime")
    private long updateTime;
    /**
     * 新建时间
     */
    @ColumnInfo(name = "createTime")
    private long createTime;

    public String getTalkGroupId() {
        return talkGroupId;
    }

    public void setTalkGroupId(String talkGroupId) {
        this.talkGroupId = talkGroupId;
    }

    /**
     * Each of updateTm and createTm overwrites one timestamp with the current epoch milliseconds
     * and leaves the other unchanged.
     */
    public void updateTm() {
        updateTime = System.currentTimeMillis();
    }

    public void createTm() {
        createTime = System.currentTimeMillis();
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getEchatId() {
        return echatId;
    }

    public void setEchatId(int echatId) {
        this.echatId = echatId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getH5Extra() {
        return h5Extra;
    }

    public void setH5Extra(Map<String, Object> h5Extra) {
        this.h5Extra = h5Extra;
    }

    public Map<String, Object> getNativeExtra() {
        return nativeExtra;
    }

    public void setNativeExtra(Map<String, Object> nativeExtra) {
        this.nativeExtra = nativeExtra;
    }

    public String getBridgeMsgId() {
        return bridgeMsgId;
    }

    public void setBridgeMsgId(String bridgeMsgId) {
        this.bridgeMsgId = bridgeMsgId;
    }

    public String getClientFileId() {
        return clientFileId;
    }

    public void setClientFileId(String clientFileId) {
        this.clientFileId = clientFileId;
    }

    public int getIsForward() {
        return isForward;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getIdentityKey() {
        return identityKey;
    }

    public void setIdentityKey(String identityKey) {
        this.identityKey = identityKey;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "echatId=" + echatId +
                ", visitorId='" + visitorId + '\'' +
                ", companyId=" + companyId +
                ", mid=" + mid +
                ", et='" + et + '\'' +
                ", mt='" + mt + '\'' +
                ", data=" + data +
                ", h5Extra=" + h5Extra +
                ", nativeExtra=" + nativeExtra +
                ", bridgeMsgId='" + bridgeMsgId + '\'' +
                ", clientFileId='" + clientFileId + '\'' +
                ", identityKey='" + identityKey + '\'' +
                ", isForward=" + isForward +
                ", sendStatus=" + sendStatus +
                ", show=" + show +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage that = (ChatMessage) o;
        // Maps are compared entry by entry through Map.equals, so two messages with equal payload
        // contents in different map instances are still equal. echatId, sendStatus and both
        // timestamps also take part.
        return echatId == that.echatId &&
                isForward == that.isForward &&
                sendStatus == that.sendStatus &&
                show == that.show &&
                updateTime == that.updateTime &&
                createTime == that.createTime &&
                Objects.equals(visitorId, that.visitorId) &&
                Objects.equals(companyId, that.companyId) &&
                Objects.equals(talkGroupId, that.talkGroupId) &&
                Objects.equals(mid, that.mid) &&
                Objects.equals(et, that.et) &&
                Objects.equals(mt, that.mt) &&
                Objects.equals(data, that.data) &&
                Objects.equals(h5Extra, that.h5Extra) &&
                Objects.equals(nativeExtra, that.nativeExtra) &&
                Objects.equals(bridgeMsgId, that.bridgeMsgId) &&
                Objects.equals(clientFileId, that.clientFileId) &&
                Objects.equals(identityKey, that.identityKey);
    }

    @Override
    public int hashCode() {
        int result = echatId;
        result = 31 * result + (visitorId != null ? visitorId.hashCode() : 0);
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        result = 31 * result + (talkGroupId != null ? talkGroupId.hashCode() : 0);
        result = 31 * result + (mid != null ? mid.hashCode() : 0);
        result = 31 * result + (et != null ? et.hashCode() : 0);
        result = 31 * result + (mt != null ? mt.hashCode() : 0);
        // A Map's hash code is the sum of its entry hashes, so the order of entries in data does
        // not change the result.
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (h5Extra != null ? h5Extra.hashCode() : 0);
        result = 31 * result + (nativeExtra != null ? nativeExtra.hashCode() : 0);
        result = 31 * result + (bridgeMsgId != null ? bridgeMsgId.hashCode() : 0);
        result = 31 * result + (clientFileId != null ? clientFileId.hashCode() : 0);
        result = 31 * result + (identityKey != null ? identityKey.hashCode() : 0);
        result = 31 * result + isForward;
        result = 31 * result + sendStatus;
        result = 31 * result + show;
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        return result;
    }

    /**
     * sendStatus and isForward are both 0 on a new object until set.
     */
    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * True when any one of three markers is present: a non-empty et, a non-null clientFileId or a
     * non-null bridgeMsgId. For example, et null, clientFileId null and bridgeMsgId "b1" gives
     * true. et "" with both ids null gives false, because TextUtils.isEmpty treats null and ""
     * alike.
     */
    public boolean isVisitor() {
        return !TextUtils.isEmpty(et) || clientFileId != null || bridgeMsgId != null;
    }

    /**
     * Matches et against exactly four string codes, 161 through 164. The isEmpty check only
     * short-circuits null or "", for which the comparisons would return false anyway. Any other
     * et, such as "160", gives false.
     */
    public boolean isLocalMessage() {
        return !TextUtils.isEmpty(et) && ("161".equals(et)
                || "162".equals(et) || "163".equals(et)
                || "164".equals(et));
    }

    /**
     * Requires a non-empty mt and neither id set, so a message carrying clientFileId or
     * bridgeMsgId never qualifies. The three predicates can overlap: et "161", mt "text" and both
     * ids null make isVisitor, isLocalMessage and isStaffOrSystem all true.
     */
    public boolean isStaffOrSystem() {
        return !TextUtils.isEmpty(mt) && clientFileId == null && bridgeMsgId == null;
    }

}
