package com.landaria.echatsdk.sdk.pro;

/**
 * What a page host (the chat screen, the browsers) tells its web settings and its JS bridge: the
 * company it talks to, the bridge functions its page may use and the way it plays media.
 */
public interface ConversationInfo {
    /**
     * 当前会话的公司 Id
     *
     * @return companyId, 0 when unknown
     */
    long getCompanyId();

    /**
     * Bit mask of the bridge functions (and JS features) the page may use; a handler whose bits
     * are not all in it is not reached.
     *
     * @return flags
     */
    int getFlags();

    /**
     * 播放模式, for example VideoBridgeHandler.MODE_DOWNLOAD or MODE_PLAYER
     *
     * @return mode
     */
    int getMode();
}
