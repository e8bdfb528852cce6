/*
 * Carries one new message to the host app as a Parcelable. Fields are written and read in one
 * fixed order, with companyId as a primitive and the three boxed numbers as nullable values. The
 * host reads title, content and company fields to show the message itself.
 */
package com.landaria.echatsdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new message handed to the host app (extra "extra_new_message" of the broadcast
 * "com.landaria.echatsdk.action.SDK_LOCAL_MSG_NEW_MSG") instead of the SDK's own notification.
 */
public class SDKMessage implements Parcelable {
    private String title;
    private String content;
    /**
     * Primitive int, so an unset company id arrives as 0, not null.
     */
    private int companyId;
    private String companyName;
    /**
     * Boxed, so "not set" survives the Parcel; see writeValue below.
     */
    private Integer interval;
    private Integer msgType;
    private Long timestamp;

    public SDKMessage() {
    }

    protected SDKMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        companyId = in.readInt();
        companyName = in.readString();
        // The three readValue calls must follow the order of the writeValue calls, interval,
        // msgType, then timestamp, or the values land in the wrong fields.
        interval = (Integer) in.readValue(Integer.class.getClassLoader());
        msgType = (Integer) in.readValue(Integer.class.getClassLoader());
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<SDKMessage> CREATOR = new Creator<SDKMessage>() {
        @Override
        public SDKMessage createFromParcel(Parcel in) {
            return new SDKMessage(in);
        }

        @Override
        public SDKMessage[] newArray(int size) {
            return new SDKMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(companyId);
        dest.writeString(companyName);
        // writeValue writes a type marker before each value. A null timestamp, for example, is
        // written as the null marker and read back as null, which writeLong and readLong could not
        // do.
        dest.writeValue(interval);
        dest.writeValue(msgType);
        dest.writeValue(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
