/*
 * Carries the optional extra values for one chat opening as a Parcelable of three strings. Any of
 * them may be null; writeString and readString keep null as null.
 */
package com.landaria.echatsdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra parameters of one chat opening: a staff to assign (acdStaffId with acdType) and fm, a JSON
 * object text handed to the page.
 */
public class ExtraParamConfig implements Parcelable {
    private String acdStaffId;
    private String acdType;
    private String fm;

    public ExtraParamConfig() {
    }

    protected ExtraParamConfig(Parcel in) {
        // Read order must match writeToParcel exactly: acdStaffId, then acdType, then fm. Swapping
        // two lines silently swaps their values.
        acdStaffId = in.readString();
        acdType = in.readString();
        fm = in.readString();
    }

    public static final Creator<ExtraParamConfig> CREATOR = new Creator<ExtraParamConfig>() {
        @Override
        public ExtraParamConfig createFromParcel(Parcel in) {
            return new ExtraParamConfig(in);
        }

        @Override
        public ExtraParamConfig[] newArray(int size) {
            return new ExtraParamConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acdStaffId);
        dest.writeString(acdType);
        dest.writeString(fm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAcdStaffId() {
        return acdStaffId;
    }

    public void setAcdStaffId(String acdStaffId) {
        this.acdStaffId = acdStaffId;
    }

    public String getAcdType() {
        return acdType;
    }

    public void setAcdType(String acdType) {
        this.acdType = acdType;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }
}
