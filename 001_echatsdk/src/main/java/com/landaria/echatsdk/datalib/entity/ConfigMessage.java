/*
 * Maps one row of the configs table: a message tagged by visitor, company and mt, whose data map
 * the database's JsonMapConverter stores in a single column. Room builds rows through the no-arg
 * constructor and the setters; code creates them through the @Ignore constructor, which stamps
 * createTime. Two int flags and updateTime are changed after insertion.
 */
package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Map;

/**
 * 配置消息
 */
@Entity(tableName = "configs")
public class ConfigMessage {
    /**
     * Left at 0 before insert so Room assigns the next row id; Room writes the new id back only
     * through the DAO's return value, not into this object.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echatId")
    private int echatId;
    @ColumnInfo(name = "visitorId")
    private String visitorId;
    @ColumnInfo(name = "companyId")
    private Long companyId;
    /**
     * Stored through the JsonMapConverter registered on the database, so each value must be
     * something that converter can write and read back.
     */
    @ColumnInfo(name = "data")
    private Map<String, Object> data;
    @ColumnInfo(name = "mt")
    private String mt;
    /**
     * Starts at 0 for a new row; the database's comment notes that a ChatPresenter observer marks
     * rows forwarded.
     */
    @ColumnInfo(name = "isForward")
    private int isForward = 0;
    @ColumnInfo(name = "isPublic")
    private int isPublic = 0;
    /**
     * Stays 0 until updateTm or setUpdateTime is called; createTime is unaffected by later
     * updates.
     */
    @ColumnInfo(name = "updateTime")
    private long updateTime;
    @ColumnInfo(name = "createTime")
    private long createTime;

    public ConfigMessage() {
    }

    /**
     * A new config is stamped with its creation time, which the queries sort by.
     */
    @Ignore
    public ConfigMessage(String visitorId, Long companyId, Map<String, Object> data, String mt) {
        this.visitorId = visitorId;
        this.companyId = companyId;
        this.data = data;
        this.mt = mt;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Stamps only this object; the new time reaches the table only when the row is written again.
     */
    public void updateTm() {
        updateTime = System.currentTimeMillis();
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

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public int getIsForward() {
        return isForward;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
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
}
