/*
 * Room entity for the chats table, with one row per conversation. Each row holds visitor, talk,
 * company and staff ids, an unread count, several int status and flag columns, the latest message
 * text, an icon, a title, a min_mid value, and creation and update timestamps. The class only
 * holds data: Room reads and fills rows through the getters and setters, and updateTm stamps the
 * update time from the system clock. equals and hashCode both use all 19 persisted fields,
 * including the generated key and both timestamps.
 */
package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * 会话
 */
@Entity(tableName = "chats")
public class Chat {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echatId")
    private int echatId;

    /**
     * 用户Id
     */
    @ColumnInfo(name = "visitorId")
    private String visitorId;

    /**
     * 会话Id
     */
    @ColumnInfo(name = "talkId")
    private String talkId;

    /**
     * 公司Id
     */
    @ColumnInfo(name = "companyId")
    private Long companyId;

    /**
     * 未读数
     */
    @ColumnInfo(name = "unreadCount")
    private int unreadCount;

    /**
     * Declaration order does not matter to Room, because columns are matched by their ColumnInfo
     * names. Accessors placed among the fields, such as these and the ones for top and hide,
     * therefore have no effect on the table.
     */
    public long getMinMid() {
        return minMid;
    }

    public void setMinMid(long minMid) {
        this.minMid = minMid;
    }

    /**
     * staffId is stored as an int, while visitorId and talkId are Strings.
     */
    @ColumnInfo(name = "staffId")
    private int staffId;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getStaffId() {
        return staffId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    /**
     * 聊天状态
     */
    @ColumnInfo(name = "chatStatus")
    private int chatStatus;

    /**
     * 会话状态
     */
    @ColumnInfo(name = "status")
    private int status;
    /**
     * 是否可以聊天
     */
    @ColumnInfo(name = "canChatNow")
    private int canChatNow;

    /**
     * 会话来源
     */
    @ColumnInfo(name = "talkType")
    private int talkType;
    /**
     * 会话最新内容
     */
    @ColumnInfo(name = "lastMessage")
    private String lastMessage;
    /**
     * 客服Icon
     */
    @ColumnInfo(name = "icon")
    private String icon;

    @ColumnInfo(name = "title")
    private String title;

    /**
     * top and hide are int columns that are 0 on a new object until set.
     */
    @ColumnInfo(name = "top")
    private int top;

    @ColumnInfo(name = "hide")
    private int hide;

    @ColumnInfo(name = "need_sync")
    private int needSync;

    @ColumnInfo(name = "min_mid")
    private long minMid;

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

    public int getEchatId() {
        return echatId;
    }

    public void setEchatId(int echatId) {
        this.echatId = echatId;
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

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    /**
     * companyId is a boxed Long and may be null. equals handles that through Objects.equals, and
     * hashCode maps null to 0.
     */
    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCanChatNow() {
        return canChatNow;
    }

    public void setCanChatNow(int canChatNow) {
        this.canChatNow = canChatNow;
    }

    public int getTalkType() {
        return talkType;
    }

    public void setTalkType(int talkType) {
        this.talkType = talkType;
    }

    /**
     * Sets only updateTime, to the current epoch milliseconds. createTime has no such helper here
     * and is set through its setter.
     */
    public void updateTm() {
        this.updateTime = System.currentTimeMillis();
    }

    public int getNeedSync() {
        return needSync;
    }

    public void setNeedSync(int needSync) {
        this.needSync = needSync;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null String field shows as the word null inside the
        // quotes.
        return "Chat{" +
                "echatId=" + echatId +
                ", visitorId='" + visitorId + '\'' +
                ", talkId='" + talkId + '\'' +
                ", companyId=" + companyId +
                ", unreadCount=" + unreadCount +
                ", staffId=" + staffId +
                ", chatStatus=" + chatStatus +
                ", status=" + status +
                ", canChatNow=" + canChatNow +
                ", talkType=" + talkType +
                ", lastMessage='" + lastMessage + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", top=" + top +
                ", hide=" + hide +
                ", needSync=" + needSync +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * Every column takes part, the generated echatId and both timestamps included. The same
     * conversation before and after updateTm, or before and after insert assigns its echatId, is
     * therefore not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Chat chat = (Chat) o;
        return echatId == chat.echatId &&
                unreadCount == chat.unreadCount &&
                staffId == chat.staffId &&
                chatStatus == chat.chatStatus &&
                status == chat.status &&
                canChatNow == chat.canChatNow &&
                talkType == chat.talkType &&
                top == chat.top &&
                hide == chat.hide &&
                needSync == chat.needSync &&
                minMid == chat.minMid &&
                updateTime == chat.updateTime &&
                createTime == chat.createTime &&
                Objects.equals(visitorId, chat.visitorId) &&
                Objects.equals(talkId, chat.talkId) &&
                Objects.equals(companyId, chat.companyId) &&
                Objects.equals(lastMessage, chat.lastMessage) &&
                Objects.equals(icon, chat.icon) &&
                Objects.equals(title, chat.title);
    }

    /**
     * Folds the same fields that equals compares with the usual multiplier of 31, so equal objects
     * always hash alike. Null references add 0.
     */
    @Override
    public int hashCode() {
        int result = echatId;
        result = 31 * result + (visitorId != null ? visitorId.hashCode() : 0);
        result = 31 * result + (talkId != null ? talkId.hashCode() : 0);
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        result = 31 * result + unreadCount;
        result = 31 * result + staffId;
        result = 31 * result + chatStatus;
        result = 31 * result + status;
        result = 31 * result + canChatNow;
        result = 31 * result + talkType;
        result = 31 * result + (lastMessage != null ? lastMessage.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + top;
        result = 31 * result + hide;
        result = 31 * result + needSync;
        // Long fields fold their high half into the low half before the int cast. For minMid =
        // 2^32, minMid >>> 32 is 1, the xor gives 2^32 + 1, and the cast keeps 1.
        result = 31 * result + (int) (minMid ^ (minMid >>> 32));
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        return result;
    }
}
