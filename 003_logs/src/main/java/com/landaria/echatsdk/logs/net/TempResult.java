package com.landaria.echatsdk.logs.net;

import androidx.annotation.Keep;

/**
 * Reply of the log host: code 0 is success, msg tells why not.
 */
@Keep
public class TempResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
