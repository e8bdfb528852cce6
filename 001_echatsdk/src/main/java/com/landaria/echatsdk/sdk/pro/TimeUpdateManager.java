package com.landaria.echatsdk.sdk.pro;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.List;

/**
 * The update the core services start in the background. checkDbForOnlineChat opens the chat
 * connection while the visitor has a chat in progress, so its messages keep arriving.
 * saveHttpUnreadToDb syncs the messages of the chats that need it over HTTP into the database, and
 * their unread counts with them; with the timed update on (EChatCore.timedUpdate) it repeats every
 * PERIOD, and isStopped is false while it does.
 */
public class TimeUpdateManager {

    public static final String TAG = "EChat_TU";
    public static final long PERIOD = 60 * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean stopped = true;

    public final Runnable nextUpdate = new Runnable() {
        @Override
        public void run() {
            saveHttpUnreadToDb(true);
        }
    };

    public static TimeUpdateManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final TimeUpdateManager INSTANCE = new TimeUpdateManager();

        public static TimeUpdateManager getInstance() {
            return INSTANCE;
        }
    }

    public void checkDbForOnlineChat() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                EChatCore core = EChatCore.getInstance();
                String visitorId = core.getVisitorId();
                if (!core.isInitialized() || TextUtils.isEmpty(visitorId)) {
                    return false;
                }
                List<Chat> chats = core.getChatRepository().findActiveByVisitor(visitorId);
                ChatConnector connector = ChatConnector.InstanceHolder.getInstance();
                if (chats.isEmpty() || connector.isConnecting()) {
                    return false;
                }
                if (!connector.isInitialized()) {
                    connector.initConnection();
                }
                connector.connect();
                return true;
            }

            @Override
            public void onSuccess(Boolean connected) {
                if (DebugFlags.isLogEnabled()) {
                    LogUtils.iTag(TAG, "online chat check, connect -> " + connected);
                }
            }
        });
    }

    /**
     * @param repeat with the timed update on, run again after PERIOD
     */
    public void saveHttpUnreadToDb(boolean repeat) {
        handler.removeCallbacks(nextUpdate);
        EChatCore core = EChatCore.getInstance();
        if (!core.isInitialized() || TextUtils.isEmpty(core.getVisitorId())) {
            stopped = true;
            return;
        }
        ChatRoamManager.getInstance().requestTouchSync();
        if (repeat && core.isPeriodPull()) {
            stopped = false;
            handler.postDelayed(nextUpdate, PERIOD);
        } else {
            stopped = true;
        }
    }

    public boolean isStopped() {
        return stopped;
    }
}
