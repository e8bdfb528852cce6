/*
 * Holds one uid's record of metaData, push info and a VIP flag as plain bean properties, read and
 * written through getters and setters that store values as given with no checks.
 */
package com.landaria.echatsdk.model;

/**
 * One uid's stored binding: its metaData, its push info and whether it is VIP.
 */
public class MetaDataBind extends BaseModel {
    private String uid;
    private String metaData;
    private String pushInfo;
    /**
     * vip defaults to false, so a record reads as non-VIP until setVip(true) is called.
     */
    private boolean vip;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
