package com.landaria.echatsdk.sdk.pro;

/**
 * Read-only view of a conversation. The id may be local or server-side, so compare ids only with
 * ids of the same kind.
 */
public interface ConversationInfo {
    /**
     * 本地ID or 服务器Id
     *
     * @return Id
     */
    long getId();

    /**
     * 获取当前正在进行的会话状态
     *
     * @return 状态
     */
    int getStatus();

    /**
     * 同步状态
     *
     * @return 1 需要同步，0不需要
     */
    int getSyncState();
}
