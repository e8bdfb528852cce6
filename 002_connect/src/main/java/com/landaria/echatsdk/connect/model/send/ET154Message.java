package com.landaria.echatsdk.connect.model.send;

/**
 * Keep-connection message, et "154": status 1 asks the server to keep the connection, 0 releases
 * it.
 */
public class ET154Message extends SendMessage {
    private int status;

    public ET154Message() {
        et = "154";
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
