package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * GET异步
 */
@Entity(tableName = "wgets")
public class WaitGet {
    @ColumnInfo(name = "echatId")
    @PrimaryKey(autoGenerate = true)
    private int echatId;
    @ColumnInfo(name = "url")
    private String url;
    @ColumnInfo(name = "companyId")
    private Long companyId;
    @ColumnInfo(name = "visitorId")
    private String visitorId;

    @Override
    public String toString() {
        // Prints every field, including the full url, with string fields in single quotes; a null
        // prints as null.
        return "WaitGet{" +
                "echatId=" + echatId +
                ", url='" + url + '\'' +
                ", companyId=" + companyId +
                ", visitorId='" + visitorId + '\'' +
                '}';
    }

    public int getEchatId() {
        return echatId;
    }

    public void setEchatId(int echatId) {
        this.echatId = echatId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WaitGet waitGet = (WaitGet) o;

        // The generated key takes part in equality, so two rows with identical url, company and
        // visitor but different ids are unequal.
        if (echatId != waitGet.echatId) return false;
        if (!Objects.equals(url, waitGet.url)) return false;
        if (!Objects.equals(companyId, waitGet.companyId)) return false;
        return Objects.equals(visitorId, waitGet.visitorId);
    }

    @Override
    public int hashCode() {
        int result = echatId;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        result = 31 * result + (visitorId != null ? visitorId.hashCode() : 0);
        return result;
    }
}
