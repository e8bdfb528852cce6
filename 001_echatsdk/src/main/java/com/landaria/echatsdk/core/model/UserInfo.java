/*
 * Holds the member's uid and turns it into XML with XMLUtils for the V2 metaData. As a Parcelable
 * of that one string, it can be passed to other components; a null uid stays null across the
 * Parcel.
 */
package com.landaria.echatsdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.utils.XMLUtils;

/**
 * The member's info for the V2 metaData: sent as AES-encrypted XML. Parcelable, so other processes
 * can hand it to the chat process.
 */
public class UserInfo extends BaseModel implements Parcelable {
    private String uid;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    protected UserInfo(Parcel in) {
        uid = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public String toXml() {
        // Builds the XML from this object's fields at each call, so it reflects the current uid.
        return XMLUtils.convertModelToXml(this);
    }
}
