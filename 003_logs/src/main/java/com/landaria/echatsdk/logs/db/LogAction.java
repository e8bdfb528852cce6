/*
 * Event kinds that a log record can carry, each with a fixed and distinct int code. The codes are
 * grouped in ranges: 1–2, 100–199, 200, 400–405, 500–501, 600 and 2000. Both fromInt and getAction
 * turn a code back into a constant, but they cover different sets of codes, so the choice between
 * them changes what an unlisted code becomes.
 */
package com.landaria.echatsdk.logs.db;

public enum LogAction {
    UNKNOWN(0),
    LIVE(1),
    SDK_INIT(2),
    /**
     * 开始套接字连接
     */
    ACTIVE_CONNECT(100),
    /**
     * 开始握手
     */
    HANDSHAKING(101),
    /**
     * 握手完成
     */
    HANDSHAKEND(102),
    /**
     * 准备接入
     */
    BACK_END_READY(103),
    /**
     * 204状态码已返回
     */
    NETWORK_204_RESULT(104),
    /**
     * 尝试
     */
    TRY_TO_LIMIT(105),
    /**
     * 未接入或接入已结束
     */
    NO_OR_END(106),
    /**
     * WebSocket错误
     */
    WEBSOCKET_ERROR(199),
    UPLOAD_FAIL(200),
    CHAT_UI_LIFE(400),
    BOX_UI_LIFE(401),
    CAMERA(402),
    MEDIA_PICKER(403),
    VOICE(404),
    LOCATION(405),
    MESSAGE_SYNC(500),
    MESSAGE_ROAM(501),
    JS_ERROR(600),
    ANDROID_ERROR(2000);
    private int action;

    LogAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    /**
     * Scans every constant, so each defined code maps back to its own constant. Any other value,
     * including a negative one, gives UNKNOWN.
     */
    public static LogAction fromInt(int type) {
        for (LogAction action : LogAction.values()) {
            if (action.action == type) {
                return action;
            }
        }
        return UNKNOWN;
    }

    /**
     *获取Action对应枚举
     * @param action 动作
     * @return 枚举
     */
    public static LogAction getAction(int action){
        // Local final ints initialised with literals are compile-time constants, which lets them
        // serve as case labels. Each one must equal the code of the constant it returns.
        final int liveAction = 1;
        final int sdkInitAction = 2;
        final int activeConnectAction = 100;
        final int handshakingAction = 101;
        final int handshakendAction = 102;
        final int backendReadyAction = 103;
        final int networkAction = 104;
        final int tryToLimitAction = 105;
        final int noOrEndAction = 106;
        final int uploadAction = 200;
        final int chatUILifeAction = 400;
        final int boxUILifeAction = 401;
        // Only twelve codes are mapped here. 0, 199, 402–405, 500, 501, 600 and 2000 return
        // UNKNOWN even where fromInt resolves them; for example, getAction(600) is UNKNOWN while
        // fromInt(600) is JS_ERROR.
        switch (action){
            case liveAction:
                return LIVE;
            case sdkInitAction:
                return SDK_INIT;
            case activeConnectAction:
                return ACTIVE_CONNECT;
            case handshakingAction:
                return HANDSHAKING;
            case handshakendAction:
                return HANDSHAKEND;
            case backendReadyAction:
                return BACK_END_READY;
            case networkAction:
                return NETWORK_204_RESULT;
            case tryToLimitAction:
                return TRY_TO_LIMIT;
            case noOrEndAction:
                return NO_OR_END;
            case uploadAction:
                return UPLOAD_FAIL;
            case chatUILifeAction:
                return CHAT_UI_LIFE;
            case boxUILifeAction:
                return BOX_UI_LIFE;
            default:
                return UNKNOWN;
        }
    }
}
