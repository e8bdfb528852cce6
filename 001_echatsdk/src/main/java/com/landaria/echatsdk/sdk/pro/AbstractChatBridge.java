/*
 * Base for bridges that run inside a chat screen: the host activity is treated as a ChatActivity,
 * and the chat id given to callers is that activity's company id.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.ui.chat.ChatActivity;

public abstract class AbstractChatBridge extends BaseBridge {



    public AbstractChatBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    /**
     * 统一获取当前会话的 ChatActivity
     */
    public ChatActivity getChatActivity() {
        // Throws ClassCastException if the bridge was built with any other kind of activity.
        return (ChatActivity) getActivity();
    }

    /**
     * 统一获取当前会话的 ChatId
     */
    public long getChatId() {
        return getChatActivity().getCompanyId();
    }

}
