package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * 会话
 */
@Entity(tableName = "talk_list", indices = {@Index(value = {"visitor_id", "company_id"}),
        @Index(value = {"chat_id"})})
public class Talk {
    // Left at 0, Room treats the key as unset on insert and SQLite assigns the next id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echat_id")
    private int echatId;

    @ColumnInfo(name = "visitor_id")
    private String visitorId;

    // Boxed so the column can hold NULL; equals and hashCode handle null through Objects.equals
    // and a 0 hash.
    @ColumnInfo(name = "company_id")
    private Long companyId;

    @ColumnInfo(name = "chat_id")
    private int chatId;

    @ColumnInfo(name = "talk_group_id")
    private String talkGroupId;

    @ColumnInfo(name = "pre_talk_group_id")
    private String preTalkGroupId;

    // Defaults to -1 until a message id is set; the column is NOT NULL, so the primitive long
    // matches it.
    @ColumnInfo(name = "min_mid")
    private long minMid = -1;

    @ColumnInfo(name = "max_mid")
    private long maxMid = -1;

    // Stored as integers; isRoam() and isCurrent() compare with 1, so any other value, such as 2,
    // reads as false.
    @ColumnInfo(name = "is_roam")
    private int isRoam = 0;

    @ColumnInfo(name = "is_current")
    private int isCurrent = 0;

    @ColumnInfo(name = "talk_datetime")
    private long talkDatetime = -1;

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

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getTalkGroupId() {
        return talkGroupId;
    }

    public void setTalkGroupId(String talkGroupId) {
        this.talkGroupId = talkGroupId;
    }

    public String getPreTalkGroupId() {
        return preTalkGroupId;
    }

    public void setPreTalkGroupId(String preTalkGroupId) {
        this.preTalkGroupId = preTalkGroupId;
    }

    public long getMinMid() {
        return minMid;
    }

    public void setMinMid(long minMid) {
        this.minMid = minMid;
    }

    public long getMaxMid() {
        return maxMid;
    }

    public void setMaxMid(long maxMid) {
        this.maxMid = maxMid;
    }

    public int getIsRoam() {
        return isRoam;
    }

    public boolean isRoam() {
        return this.isRoam == 1;
    }

    public boolean isCurrent() {
        return this.isCurrent == 1;
    }

    public void setIsRoam(int isRoam) {
        this.isRoam = isRoam;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    public long getTalkDatetime() {
        return talkDatetime;
    }

    public void setTalkDatetime(long talkDatetime) {
        this.talkDatetime = talkDatetime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Talk talk = (Talk) o;

        if (echatId != talk.echatId) return false;
        if (chatId != talk.chatId) return false;
        if (minMid != talk.minMid) return false;
        if (maxMid != talk.maxMid) return false;
        if (isRoam != talk.isRoam) return false;
        if (isCurrent != talk.isCurrent) return false;
        if (talkDatetime != talk.talkDatetime) return false;
        if (!Objects.equals(visitorId, talk.visitorId))
            return false;
        if (!Objects.equals(companyId, talk.companyId)) return false;
        if (!Objects.equals(talkGroupId, talk.talkGroupId))
            return false;
        return Objects.equals(preTalkGroupId, talk.preTalkGroupId);
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares with a multiplier of 31, so equal objects
        // hash alike.
        int result = echatId;
        result = 31 * result + (visitorId != null ? visitorId.hashCode() : 0);
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        result = 31 * result + chatId;
        result = 31 * result + (talkGroupId != null ? talkGroupId.hashCode() : 0);
        result = 31 * result + (preTalkGroupId != null ? preTalkGroupId.hashCode() : 0);
        // Longs are folded by XORing their high and low halves. For the default -1, -1 ^ (-1 >>>
        // 32) is 0xFFFFFFFF00000000, whose int cast is 0, so an unset minMid adds nothing beyond
        // the multiply.
        result = 31 * result + (int) (minMid ^ (minMid >>> 32));
        result = 31 * result + (int) (maxMid ^ (maxMid >>> 32));
        result = 31 * result + isRoam;
        result = 31 * result + isCurrent;
        result = 31 * result + (int) (talkDatetime ^ (talkDatetime >>> 32));
        return result;
    }
}
