/*
 * Outgoing message tagged et "152" that carries a single preClientId. Both constructors set the
 * tag. The no-argument constructor leaves the id null until setPreClientId runs.
 */
package com.landaria.echatsdk.connect.model.send;

public class ET152Message extends SendMessage {
    /**
     * 预约id
     */
    private String preClientId;

    public ET152Message(String preClientId) {
        et = "152";
        this.preClientId = preClientId;
    }

    public ET152Message() {
        et = "152";
    }

    public String getPreClientId() {
        return preClientId;
    }

    public void setPreClientId(String preClientId) {
        this.preClientId = preClientId;
    }
}
