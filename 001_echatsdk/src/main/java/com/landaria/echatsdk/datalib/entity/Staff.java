package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 客服
 */
@Entity(tableName = "staffs")
public class Staff {
    /**
     * Left at 0 before insert so Room assigns the next row id; this, not staffId, identifies the
     * row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echatId")
    private int echatId;
    /**
     * There is no unique index on staffId, so inserting the same staff twice creates two rows
     * unless the DAO replaces or checks first.
     */
    @ColumnInfo(name = "staffId")
    private String staffId;
    @ColumnInfo(name = "staffNickName")
    private String staffNickName;
    @ColumnInfo(name = "staffInfo")
    private String staffInfo;
    @ColumnInfo(name = "staffPhone")
    private String staffPhone;
    @ColumnInfo(name = "staffHead")
    private String staffHead;
    /**
     * A boxed Long, so the column is nullable and a staff row may have no company.
     */
    @ColumnInfo(name = "companyId")
    private Long companyId;

    public int getEchatId() {
        return echatId;
    }

    public void setEchatId(int echatId) {
        this.echatId = echatId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffNickName() {
        return staffNickName;
    }

    public void setStaffNickName(String staffNickName) {
        this.staffNickName = staffNickName;
    }

    public String getStaffInfo() {
        return staffInfo;
    }

    public void setStaffInfo(String staffInfo) {
        this.staffInfo = staffInfo;
    }

    public String getStaffPhone() {
        return staffPhone;
    }

    public void setStaffPhone(String staffPhone) {
        this.staffPhone = staffPhone;
    }

    public String getStaffHead() {
        return staffHead;
    }

    public void setStaffHead(String staffHead) {
        this.staffHead = staffHead;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }
}
