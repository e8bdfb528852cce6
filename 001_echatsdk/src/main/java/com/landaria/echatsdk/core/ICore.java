package com.landaria.echatsdk.core;

/**
 * What the other modules read from the core: hosts, signature, language, orientation, page and
 * debug state.
 */
public interface ICore {

    String getApiUrl();

    void setApiServerHost(String url);

    String getServerSignature();

    String getLanguage();

    int getOrientation();

    boolean isH5Connected();

    boolean isNonNotificationVibrate();

    boolean isCometdDebug();

    boolean isConnectDebug();

    boolean isConsoleLog();

    /**
     * The result of an SDK call: whether it worked, and a message.
     */
    interface StatusCallback {
        void onStatus(boolean status, String statusMsg);
    }

    /**
     * Told when the visitor changes identity, which happens when the server has merged an
     * anonymous visitor into a member (mt 923).
     */
    interface OnUserStatusChangedListener {
        void onUserStatusChanged(String oldVisitorId, String newVisitorId);
    }
}
