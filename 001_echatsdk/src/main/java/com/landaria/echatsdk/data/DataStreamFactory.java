/*
 * Chooses the handler object for each incoming message by its codes. getDataStream compares the mt
 * code against a fixed list first, then checks the et code for 152 and 154, and otherwise falls
 * back to EChatCometdExtension, creating a new handler on each call. It also supplies a fresh
 * SendResultCallback for send results, holds a settable data stream version and reports its own
 * fixed version string.
 */
package com.landaria.echatsdk.data;

import androidx.annotation.Keep;

import com.landaria.echatsdk.connect.IDataStream;
import com.landaria.echatsdk.connect.IDataStreamFactory;
import com.landaria.echatsdk.sdk.pro.HandshakeHandler;
import com.landaria.echatsdk.sdk.pro.LeaveStartMessageHandler;
import com.landaria.echatsdk.sdk.pro.RobotStartMessageHandler;
import com.landaria.echatsdk.sdk.pro.StaffInfoMessageHandler;
import com.landaria.echatsdk.sdk.pro.ChatStatusHandler;
import com.landaria.echatsdk.sdk.pro.UnreadListHandler;
import com.landaria.echatsdk.sdk.pro.Mt694ChannelListener;
import com.landaria.echatsdk.sdk.pro.SendResultCallback;
import com.landaria.echatsdk.sdk.pro.WaitStartMessageListener;
import com.landaria.echatsdk.sdk.pro.ImageUploadSuccessHandler;
import com.landaria.echatsdk.sdk.pro.UnsavedMessageSender;
import com.landaria.echatsdk.sdk.pro.UploadSuccessMessageHandler;
import com.landaria.echatsdk.sdk.pro.AnonymousVisitorMerger;
import com.landaria.echatsdk.sdk.pro.EChatCometdExtension;
import com.landaria.echatsdk.sdk.pro.WebsocketErrorHandler;
import com.landaria.echatsdk.sdk.pro.H5UpdateMessageListener;
import com.landaria.echatsdk.sdk.pro.MT604ChatStartHandler;
import com.landaria.echatsdk.sdk.pro.ChatStatusMessageHandler;
import com.landaria.echatsdk.sdk.pro.ChatStatusUpdateHandler;
import com.landaria.echatsdk.sdk.pro.RoamStatusHandler;
import com.landaria.echatsdk.sdk.pro.FileIdentityListener;
import com.landaria.echatsdk.sdk.pro.TalkRemoveListener;
import com.landaria.echatsdk.sdk.pro.CompanyUpdateHandler;
import com.landaria.echatsdk.sdk.pro.SilentSendChannel;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class DataStreamFactory implements IDataStreamFactory {


    /**
     * Message-type (mt) codes kept as strings and compared with equals, so 604 and 0604 count as
     * different codes.
     */
    public static final String HANDSHAKEN = "600";
    public static final String CHAT_START = "604";
    public static final String CHAT_END = "605";
    public static final String CHAT_610 = "610";
    public static final String ROAM_STATUS = "611";
    public static final String CHAT_WAIT = "648";
    public static final String CHAT_STYLE_CONFIG = "649";
    public static final String LEAVE_CHAT_START = "677";
    public static final String REBOT_CHAT_START = "687";
    public static final String STAFF_INFO = "689";
    public static final String CHAT_STATUS = "690";
    public static final String UNREAD_LIST = "693";
    public static final String MT152_OVER_CALLBACK = "694";
    public static final String WAIT_START = "697";
    public static final String ANONYMOUS_TO_VIP_UPDATE_CALLBACK = "923";

    /**
     * Event-type (et) codes. getDataStream consults only 152 and 154, and only after no mt code
     * has matched.
     */
    public static final String ET152_GET_INFO = "152";
    public static final String ET154_KEEP_CONNECTION = "154";
    public static final String ET161_SEND_IMAGE = "161";
    public static final String ET162_SEND_VIDEO = "162";
    public static final String ET163_SEND_VOICE = "163";
    public static final String ET164_SEND_FILE = "164";

    /**
     * Further mt codes, matched before any et check.
     */
    public static final String END_CONNECTION = "10009";
    public static final String FORCE_UPDATE_H5 = "11002";

    public static final String IMAGE_UPLOAD_SUCCEED_MSG = "865";
    public static final String VIDEO_UPLOAD_SUCCEED_MSG = "866";

    public static final String FILE_DOWNLOAD_MSG = "642";

    /**
     * Starts at 2. getDataStream never reads it; it is only stored for getDataStreamVersion and
     * setDataStreamVersion.
     */
    private int dataStreamVersion = 2;

    /**
     * The mt tests run before the et tests, so mt wins. For example, et 152 with mt 604 gives
     * MT604ChatStartHandler, while et 152 with an unlisted mt such as 999 gives
     * UnsavedMessageSender. A null mt or et never matches because the constant is the receiver of
     * equals, so null codes fall through to EChatCometdExtension.
     */
    @Override
    public IDataStream getDataStream(String et, String mt) {
        if (HANDSHAKEN.equals(mt)) {//握手
            return new HandshakeHandler();
        } else if (CHAT_START.equals(mt)) {//交谈接口
            return new MT604ChatStartHandler();
        } else if (ROAM_STATUS.equals(mt)) {//漫游
            return new RoamStatusHandler();
        } else if (CHAT_END.equals(mt)) {//交谈结束
            return new ChatStatusMessageHandler();
        } else if (CHAT_610.equals(mt)) {
            return new ChatStatusUpdateHandler();
        } else if (CHAT_WAIT.equals(mt)) {//取消排队接口
            return new TalkRemoveListener();
        } else if (CHAT_STYLE_CONFIG.equals(mt)) {//氛围更新接口
            return new CompanyUpdateHandler();
        } else if (LEAVE_CHAT_START.equals(mt)) {//留言会话
            return new LeaveStartMessageHandler();
        } else if (REBOT_CHAT_START.equals(mt)) {//机器人会话
            return new RobotStartMessageHandler();
        } else if (STAFF_INFO.equals(mt)) {//客服信息
            return new StaffInfoMessageHandler();
        } else if (CHAT_STATUS.equals(mt)) {//会话状态
            return new ChatStatusHandler();
        } else if (UNREAD_LIST.equals(mt)) {//离线消息
            return new UnreadListHandler();
        } else if (MT152_OVER_CALLBACK.equals(mt)) {
            return new Mt694ChannelListener();
        } else if (WAIT_START.equals(mt)) {//排队接口
            return new WaitStartMessageListener();
        } else if (ANONYMOUS_TO_VIP_UPDATE_CALLBACK.equals(mt)) {//匿名
            return new AnonymousVisitorMerger();
        } else if (IMAGE_UPLOAD_SUCCEED_MSG.equals(mt)) {
            return new ImageUploadSuccessHandler();
        } else if (VIDEO_UPLOAD_SUCCEED_MSG.equals(mt)) {
            return new UploadSuccessMessageHandler();

        } else if (FILE_DOWNLOAD_MSG.equals(mt)) {
            return new FileIdentityListener();
        } else if (END_CONNECTION.equals(mt)) {
            return new WebsocketErrorHandler();
        } else if (FORCE_UPDATE_H5.equals(mt)) {
            return new H5UpdateMessageListener();
        } else if (ET152_GET_INFO.equals(et)) {
            return new UnsavedMessageSender();
        } else if (ET154_KEEP_CONNECTION.equals(et)) {
            return new SilentSendChannel();
        } else {
            // Default for any other pair of codes, including both codes being null.
            return new EChatCometdExtension();
        }
    }

    @Override
    public int getDataStreamVersion() {
        return dataStreamVersion;
    }

    @Override
    public void setDataStreamVersion(int dataStreamVersion) {
        this.dataStreamVersion = dataStreamVersion;
    }

    @Override
    public IDataStream getDataStreamCallback() {
        // A new instance on each call, like the handlers from getDataStream.
        return new SendResultCallback();
    }

    @Override
    public String getVersion() {
        // Fixed factory version, separate from the settable data stream version.
        return "1.0.0.0";
    }
}
