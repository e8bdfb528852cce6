package com.landaria.echatsdk.utils;

import android.app.Application;
import android.content.Intent;

import com.landaria.echatsdk.core.model.SDKMessage;

/**
 * Hands messages the app subscribed to on to the app's own receivers.
 */
public class EChatMsgSubManager {

    public static final String ACTION_SUBSCRIBE_MSG = "com.landaria.echatsdk.action.SDK_SUBSCRIBE_MSG";

    /**
     * Broadcasts the message to this app only, in the "extra_new_message" extra like the new
     * message broadcast.
     */
    public static void sendBroadcastSubscribeMsg(Application application, SDKMessage message) {
        Intent intent = new Intent(ACTION_SUBSCRIBE_MSG);
        intent.setPackage(application.getPackageName());
        intent.putExtra("extra_new_message", message);
        application.sendBroadcast(intent);
    }
}
