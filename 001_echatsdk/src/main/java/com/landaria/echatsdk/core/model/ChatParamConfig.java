/*
 * Holds the parameters for one chat opening, passed between components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order: myData, visEvt, echatTag,
 * routeEntranceId. clear puts every field back to its default so one instance can be reused for
 * the next opening.
 */
package com.landaria.echatsdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of one chat opening: the app's own data, a visitor event, the route tag and the route
 * entrance (0 means none).
 */
public class ChatParamConfig implements Parcelable {
    private String myData;
    private VisEvt visEvt;
    private String echatTag;
    private int routeEntranceId;

    public ChatParamConfig() {
    }

    protected ChatParamConfig(Parcel in) {
        myData = in.readString();
        // visEvt crosses the Parcel through Java serialization, so VisEvt must be Serializable; a
        // null visEvt comes back as null.
        visEvt = (VisEvt) in.readSerializable();
        echatTag = in.readString();
        // routeEntranceId is a primitive, so an unset entrance travels as 0.
        routeEntranceId = in.readInt();
    }

    public static final Creator<ChatParamConfig> CREATOR = new Creator<ChatParamConfig>() {
        @Override
        public ChatParamConfig createFromParcel(Parcel in) {
            return new ChatParamConfig(in);
        }

        @Override
        public ChatParamConfig[] newArray(int size) {
            return new ChatParamConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(myData);
        dest.writeSerializable(visEvt);
        dest.writeString(echatTag);
        dest.writeInt(routeEntranceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After clear the object matches a newly constructed one: three nulls and a route entrance of
     * 0.
     */
    public void clear() {
        myData = null;
        visEvt = null;
        echatTag = null;
        routeEntranceId = 0;
    }

    public String getMyData() {
        return myData;
    }

    public void setMyData(String myData) {
        this.myData = myData;
    }

    public VisEvt getVisEvt() {
        return visEvt;
    }

    public void setVisEvt(VisEvt visEvt) {
        this.visEvt = visEvt;
    }

    public String getEchatTag() {
        return echatTag;
    }

    public void setEchatTag(String echatTag) {
        this.echatTag = echatTag;
    }

    public int getRouteEntranceId() {
        return routeEntranceId;
    }

    public void setRouteEntranceId(int routeEntranceId) {
        this.routeEntranceId = routeEntranceId;
    }
}
