/*
 * Listens on a CometD channel for H5 resource update notices. It starts
 * H5ResAutoUpdateUtils.checkUpdate only when forceUpdate is 1 and sdkHtmlVersion is newer than the
 * local copy. The Message overload drops messages without map data and hands the rest to the map
 * overload. Every update outcome is only logged.
 */
package com.landaria.echatsdk.sdk.pro;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class H5UpdateMessageListener extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        if (message.getData() == null || message.getDataAsMap() == null) {
            return;
        }

        onMessage(channel, message.getDataAsMap());
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Map<String, Object> map) {
        // toText and toInt are inherited from DataStreamHandler. Any forceUpdate that converts to
        // something other than 1 skips the update, whatever the version.
        String sdkHtmlVersion = toText(map.get("sdkHtmlVersion"));

        int force = toInt(map.get("forceUpdate"));

        // 强制更新必须
        if (force == 1 && H5ResAutoUpdateUtils.isNewerThanLocal(sdkHtmlVersion)) {
            H5ResAutoUpdateUtils
                    .getInstance(Utils.getApp().getApplicationContext())
                    .checkUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                        @Override
                        public void ok() {
                            LogUtils.iTag("EChat_CM", "mt = 11002, update h5 res successful");
                        }

                        @Override
                        public void noUpdate() {
                            LogUtils.iTag("EChat_CM", "mt = 11002, no update");
                        }

                        @Override
                        public void failed() {
                            LogUtils.iTag("EChat_CM", "mt = 11002, no update/failed");
                        }
                    });
        }
    }
}
