/*
 * Maps one row of the h5_data table: a key and value stored per visitor and company, with an int
 * cid. The composite index on visitor_id and company_id serves lookups by that pair. Room uses the
 * no-arg constructor and setters; the three-argument constructor is for code only.
 */
package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * H5 存储的数据
 */
@Entity(tableName = "h5_data", indices = {@Index(value = {"visitor_id", "company_id"})})
public class H5Data {
    // Left at 0 before insert so Room assigns the next row id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echat_id")
    private int echatId;
    @ColumnInfo(name = "visitor_id")
    private String visitorId;
    // A boxed Long, so the column is nullable; a row with a null company_id never matches an
    // equality lookup on it.
    @ColumnInfo(name = "company_id")
    private Long companyId;
    @ColumnInfo(name = "key")
    private String key;
    @ColumnInfo(name = "value")
    private String value;
    @ColumnInfo(name = "cid")
    private int cid;

    public H5Data() {
    }

    // Sets only visitor, company and value; key stays null and cid stays 0 unless set before
    // insert.
    @Ignore
    public H5Data(String visitorId, Long companyId, String value) {
        this.visitorId = visitorId;
        this.companyId = companyId;
        this.value = value;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
