/*
 * Base for outgoing message models; each subclass constructor sets et to mark its message type.
 * isResend and isSave are boxed, so a subclass that never sets them, such as ET152Message, leaves
 * them null rather than 0, while ET109Message sets both to 0.
 */
package com.landaria.echatsdk.connect.model.send;

import com.landaria.echatsdk.connect.model.BaseMessage;

public class SendMessage extends BaseMessage {
    public String et;
    /**
     * Boxed and null until setCompanyId runs. Neither ET109Message nor ET152Message sets it in its
     * constructor.
     */
    public Long companyId;
    public String bridgeMsgId;
    /**
     * 1需要重新发送消息，0不需要
     */
    public Integer isResend;
    /**
     * 1需要保存，0不需要
     */
    public Integer isSave;

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getBridgeMsgId() {
        return bridgeMsgId;
    }

    public void setBridgeMsgId(String bridgeMsgId) {
        this.bridgeMsgId = bridgeMsgId;
    }

    public Integer getIsResend() {
        return isResend;
    }

    public void setIsResend(Integer isResend) {
        this.isResend = isResend;
    }

    public Integer getIsSave() {
        return isSave;
    }

    public void setIsSave(Integer isSave) {
        this.isSave = isSave;
    }
}
