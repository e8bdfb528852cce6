/*
 * Abstract base holding the fields shared by the receive-side message models. Subclasses such as
 * StaffChatMessage add the fields specific to their message.
 */
package com.landaria.echatsdk.connect.model.receive;

import com.landaria.echatsdk.connect.model.BaseMessage;

public abstract class ReceiveMessage extends BaseMessage{
    /**
     * The field is boxed, so getCompanyId returns null until it is set. setCompanyId takes a
     * primitive long, so it can never set the value back to null.
     */
    private Long companyId;
    /**
     * These fields are public so subclass code such as MT866VideoUploadSuccessfulMessage.toString
     * can read them directly. mid and mst are boxed and may be null, while vcs and rph read 0 when
     * never set.
     */
    public String mt;
    public Long mid;
    public Integer mst;
    public int vcs;
    public int rph;

    private int bin;

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getMst() {
        return mst;
    }

    public void setMst(Integer mst) {
        this.mst = mst;
    }

    public int getVcs() {
        return vcs;
    }

    public void setVcs(int vcs) {
        this.vcs = vcs;
    }

    public int getRph() {
        return rph;
    }

    public void setRph(int rph) {
        this.rph = rph;
    }

    public int getBin() {
        return bin;
    }

    public void setBin(int bin) {
        this.bin = bin;
    }
}
