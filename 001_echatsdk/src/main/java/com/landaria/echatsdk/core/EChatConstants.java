/*
 * Values only, with no logic.
 */
package com.landaria.echatsdk.core;

/**
 * Shared constants: the notification group and channel (filled from resources when the core
 * starts), the UiMessageUtils message ids and the activity request codes. Each group's values must
 * stay distinct.
 */
public class EChatConstants {

    /**
     * These four are null until the core fills them from resources; reading one earlier gives
     * null.
     */
    public static String DEFAULT_GROUP_ID;
    public static String DEFAULT_GROUP_NAME;
    public static String DEFAULT_CHANNEL_ID;
    public static String DEFAULT_CHANNEL_NAME;

    /**
     * The message ids take 1001 to 1015, one per kind of UiMessageUtils message.
     */
    public static final int HANDLE_MESSAGE_UPDATE_VISITORID = 1001;
    public static final int HANDLE_PAGEREADY_OVER = 1002;
    public static final int HANDLE_SEND_MESSAGE_CALLBACK = 1003;
    public static final int HANDLE_FORWARD_CHAT_MESSAGE = 1004;
    public static final int HANDLE_FORWARD_CONFIG_MESSAGE = 1005;
    public static final int HANDLE_UPLOAD_SERVICE_MESSAGE = 1006;
    public static final int HANDLE_DOWNLOAD_SERVICE_MESSAGE = 1007;
    public static final int HANDLE_CHAT_MESSAGE_ONLY_FORWARD = 1008;
    public static final int HANDLE_CHAT_MESSAGE_MUST_FORWARD = 1009;
    public static final int HANDLE_CONFIG_MESSAGE_MUST_FORWARD = 1010;
    public static final int HANDLE_CONFIG_MESSAGE_ONLY_FORWARD = 1011;
    public static final int HANDLE_FORWARD_TO_ECHATJS_CONNECT = 1012;
    public static final int HANDLE_FORWARD_TO_ECHATJS = 1013;
    public static final int HANDLE_SDK_CONFIG_ILLEGAL = 1014;
    public static final int HANDLE_RESET_PAGE = 1015;

    /**
     * The request codes take 2001 to 2006, a range that does not overlap the message ids. Each one
     * tells, in the activity result, which picker, camera or map the result came from.
     */
    public static final int REQUEST_CODE_FROM_MATISSE = 2001;
    public static final int REQUEST_CODE_FROM_SYSTEM_PICKER = 2002;
    public static final int REQUEST_CODE_FROM_SYSTEM_MEDIA_PICKER = 2003;
    public static final int REQUEST_CODE_FROM_SYSTEM_CAMERA = 2004;
    public static final int REQUEST_CODE_FROM_WX_CAMERA = 2005;
    public static final int REQUEST_CODE_FROM_MAP_LOCATION = 2006;
}
