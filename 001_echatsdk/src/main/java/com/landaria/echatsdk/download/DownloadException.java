package com.landaria.echatsdk.download;

/**
 * Why a download failed; getCode() tells the kind.
 */
public class DownloadException extends Exception {

    /** The connection failed or broke off. */
    public static final int ERROR_NETWORK = 0x4000;
    /** The file could not be written. */
    public static final int ERROR_STORAGE = 0x4001;
    /** The download took longer than its time limit. */
    public static final int ERROR_TIME_OUT = 0x4002;
    /** The server answered with a status other than 200/206, e.g. 404 for a file it no longer has. */
    public static final int ERROR_RESPONSE_STATUS = 0x4004;

    private final int code;

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
