package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import com.landaria.echatsdk.connect.model.BaseMessage;
import com.landaria.echatsdk.connect.model.receive.HandshakenMessage;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * mt = 600, 握手成功的回复。ConnectManager has already kept companyId, visitorId and sessionId for
 * its channels; here the visitor ids, the member state and the company go into the core, the
 * roam, push-rule and H5 update settings are applied, and the visitor channels are subscribed.
 */
public class HandshakeHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        // Replies without a data map carry nothing to store.
        if (message.getData() == null || message.getDataAsMap() == null) {
            return;
        }
        onMessage(channel, message.getDataAsMap());
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Map<String, Object> data) {
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "mt = 600 handshaken", GsonUtils.toJson(data));
        }
        HandshakenMessage handshaken = BaseMessage.parseObject(GsonUtils.toJson(data), HandshakenMessage.class);

        // visitorType 1: the visitor is a member, which gates roaming and touch sync.
        boolean vip = handshaken.getVisitorType() == 1;
        EChatCore.getInstance().setVip(vip);
        VipMetaDataManager.getInstance().reload().setVip(vip).save();
        if (!TextUtils.isEmpty(handshaken.getVisitorId())) {
            boolean changed = !handshaken.getVisitorId().equals(EChatCore.getInstance().getVisitorId());
            EChatCore.getInstance().saveVisitorId(handshaken.getVisitorId(), true);
            if (changed) {
                // The open chat and message box reload for the new visitor.
                UiMessageUtils.getInstance().send(EChatConstants.HANDLE_MESSAGE_UPDATE_VISITORID);
            }
        }
        if (!TextUtils.isEmpty(handshaken.getEncryptVID())) {
            EChatCore.getInstance().saveEncryptVid(handshaken.getEncryptVID(), true);
        }
        if (handshaken.getCompanyId() != null) {
            EChatCore.getInstance().setPlatformCompanyIdStored(handshaken.getCompanyId());
        }
        // The file types and the size limit that the pickers and uploads check against.
        UploadConfig.InstanceHolder.getInstance().setFileType(handshaken.getUploadFileType()).setFileSize(handshaken.getUploadFileSize());
        ChatRoamManager.getInstance().setRoamEnabled(handshaken.getRoam() == 1);
        getConnectManager().dataStreamFactory.setDataStreamVersion(handshaken.getDsVersion());
        H5ResAutoUpdateUtils.getInstance(Utils.getApp()).setUpdateInterval(handshaken.getSdkHtmlUpdateInterval());
        EChatCore.getInstance().setApiServerHost(handshaken.getApiServerDomain());
        // 1: the push templates changed on the server since the localPushRuleVersion sent.
        if (handshaken.getPushUpdate() == 1) {
            I18nRulesUtils.getInstance(Utils.getApp()).updateRemoteRules();
        }

        getConnectManager().subscribeChannel();
    }
}
