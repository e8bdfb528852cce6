/*
 * Keeps one process-wide receiver whose registration follows its listener list: it is registered
 * with the app context when the first listener is added and unregistered when the last one is
 * removed. sendUserStatusChanged puts the old and new visitor ids into a broadcast limited to this
 * app's package, and onReceive hands both ids to every listener in the list.
 */
package com.landaria.echatsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.ICore;
import com.landaria.echatsdk.core.utils.BroadcastUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the visitor's identity change, broadcast by the chat process after an anonymous visitor
 * became a member (mt 923), to the app's listeners in this process. Registered while it has
 * listeners.
 */
public class UserStatusReceiver extends BroadcastReceiver {

    /**
     * Sender and receiver match on this action, so it must stay the same on both sides.
     */
    public static final String ACTION_USER_STATUS_CHANGE = "com.landaria.echatsdk.action.USER_STATUS_CHANGE";
    public static final String EXTRA_OLD_VISITOR_ID = "extra_old_visitorid";
    public static final String EXTRA_NEW_VISITOR_ID = "extra_new_visitorid";

    /**
     * Volatile, which makes the double-checked lock in getInstance publish a fully built instance.
     */
    public static volatile UserStatusReceiver instance;

    /**
     * A copy-on-write list lets onReceive iterate while another thread adds or removes listeners,
     * without ConcurrentModificationException.
     */
    public final List<ICore.OnUserStatusChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static UserStatusReceiver getInstance() {
        if (instance == null) {
            synchronized (UserStatusReceiver.class) {
                if (instance == null) {
                    instance = new UserStatusReceiver();
                }
            }
        }
        return instance;
    }

    public static void sendUserStatusChanged(Context context, String oldVisitorId, String newVisitorId) {
        Intent intent = new Intent(ACTION_USER_STATUS_CHANGE);
        // Setting the package confines delivery to receivers of this app, in whichever of its
        // processes they are registered.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OLD_VISITOR_ID, oldVisitorId);
        intent.putExtra(EXTRA_NEW_VISITOR_ID, newVisitorId);
        context.sendBroadcast(intent);
    }

    /**
     * Synchronized, so the empty check and the registration cannot interleave. Null and duplicate
     * listeners are ignored, so the receiver is registered exactly once per empty-to-non-empty
     * change.
     */
    public synchronized void registerListener(ICore.OnUserStatusChangedListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            BroadcastUtils.registerReceiver(Utils.getApp(), this, new IntentFilter(ACTION_USER_STATUS_CHANGE));
        }
        listeners.add(listener);
    }

    public synchronized void unregisterListener(ICore.OnUserStatusChangedListener listener) {
        // remove returns false for a listener that was never added, so unregisterReceiver runs
        // only when the receiver is really registered.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            Utils.getApp().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra is null and is passed on as null.
        String oldVisitorId = intent.getStringExtra(EXTRA_OLD_VISITOR_ID);
        String newVisitorId = intent.getStringExtra(EXTRA_NEW_VISITOR_ID);
        for (ICore.OnUserStatusChangedListener listener : listeners) {
            listener.onUserStatusChanged(oldVisitorId, newVisitorId);
        }
    }
}
