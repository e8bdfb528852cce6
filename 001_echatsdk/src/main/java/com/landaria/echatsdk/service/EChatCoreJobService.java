/*
 * Runs as a scheduled JobService that, when its extras are present, initializes the SDK from a
 * JSON config in them, then checks the static notification and calls TimeUpdateManager's unread
 * saving and online-chat check. A main-looper JobHandler keeps a repeating alive message and a
 * one-shot notification recheck going, and both onStopJob and onDestroy clear its queue. While the
 * job lives it also listens for network changes, but acts on them only when EChatFasionCoreService
 * is not running. onStopJob decides from the connection state whether the scheduler should keep
 * the task.
 */
package com.landaria.echatsdk.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.core.OnePaces;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.OnePacesInitializer;
import com.landaria.echatsdk.sdk.pro.TimeUpdateManager;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.notification.StaticNotification;

import java.util.Random;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class EChatCoreJobService extends JobService implements NetworkUtils.OnNetworkStatusChangedListener {

    public final static String TAG = "EChat_JobService";
    public final static int MSG_ALIVE = 0x02;
    public final static int MSG_CHECK_NOTIFICATION = 0x03;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread; its queued messages are
     * the job's only timers.
     */
    public final JobHandler handler = new JobHandler(Looper.getMainLooper());

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.registerNetworkStatusChangedListener(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String config = null;
        if (bundle != null) {
            // The config is a Gson JSON string under this key and is applied before any manager
            // below is used; the stored start time only feeds the log of how long the job waited.
            config = bundle.getString("echat_init_config");
            //init
            OnePaces.Config jobInit = GsonUtils.fromJson(config, OnePaces.Config.class);
            OnePacesInitializer.init(getApplication(), jobInit);
            //extra start time
            long startTime = bundle.getLong("extra_start_time");
            if (DebugFlags.isLogEnabled()) {
                Log.i(TAG, "[Service] Job Service onStartJob: job " + params.getJobId() + ", delay start -> " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            }
        }

        // Checks once now and again 6 s later, skipped entirely when never-auto-boot is set.
        if (!EChatCustoms.isNeverAutoBootService()) {
            checkStaticNotification();
            handler.sendEmptyMessageDelayed(MSG_CHECK_NOTIFICATION, 6000);
        }

        TimeUpdateManager.getInstance().saveHttpUnreadToDb(true);

        if (DebugFlags.isLogEnabled()) {
            Log.i(TAG, "[Service] Job Service onStartJob: is job background id: " + params.getJobId());
        }

        if (DebugFlags.isLogEnabled()) {
            Log.i(TAG, "[Service] Time Update call checkOrConnect()");
        }
        TimeUpdateManager.SingletonHolder.getInstance().checkDbForOnlineChat();

        //Check Live Job
        int second = randomDelay(11, 5);
        // randomDelay(11, 5) yields 5 to 11, so the first alive message fires 30 to 66 s later;
        // for example nextInt gives 9, 9 % 7 = 2, 2 + 5 = 7, so the delay is 42000 ms.
        handler.sendEmptyMessageDelayed(MSG_ALIVE, 1000L * 6 * second);
        // Returning true tells JobScheduler that the work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        handler.removeCallbacksAndMessages(null);

        // The task is kept while the update cycle is not stopped or a connection is in progress,
        // but never when never-auto-boot is set; returning true asks JobScheduler to reschedule
        // the job.
        boolean needKeepTask = (!TimeUpdateManager.getInstance().isStopped() || ChatConnector.InstanceHolder.getInstance().isConnecting())
                && !EChatCustoms.isNeverAutoBootService();

        if (DebugFlags.isDebugEnabled()) {
            Log.i(TAG, "[Service] Job Service onStopJob, cycle -> " + !TimeUpdateManager.SingletonHolder.getInstance().isStopped() +
                    ", open -> " + ChatConnector.InstanceHolder.getInstance().isConnecting() +
                    ", never -> " + EChatCustoms.isNeverAutoBootService());
        }

        if (DebugFlags.isLogEnabled()) {
            Log.i(TAG, "[Service] Job Service onStopJob, need keep task -> " + needKeepTask);
        }

        return needKeepTask;
    }

    /**
     * Throws when big < small. Otherwise nextInt(big) gives 0 to big-1, the modulo folds that into
     * 0 to big-small, and small is added; with (11, 5), the values 5 to 8 come up twice as often
     * as 9 to 11.
     */
    public final int randomDelay(int big, int small) {

        if (big < small) {
            throw new IllegalArgumentException();
        }

        return (new Random().nextInt(big) % (big - small + 1) + small);
    }

    /**
     * Job Service 内调用
     */
    public final void checkStaticNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean containStaticNoti;
            try {
                NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] notifications = manager.getActiveNotifications();
                containStaticNoti = false;
                for (StatusBarNotification notification : notifications) {
                    // Matching is by notification id alone, against StaticNotification's
                    // foreground id; a match stops EChatFasionCoreService and skips the closing
                    // log.
                    if (notification.getId() == StaticNotification.getForegroundId()) {
                        containStaticNoti = true;
                        break;
                    }
                }
                if (containStaticNoti) {
                    if (DebugFlags.isLogEnabled()) {
                        Log.i(TAG, "[Service] Job Service: have static notification, close Fasion Core Service");
                    }
                    //如果有通知,直接停止掉服务
                    stopService(new Intent(this, EChatFasionCoreService.class));
                    return;
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "notification api error", e);
            }

            if (DebugFlags.isLogEnabled()) {
                Log.i(TAG, "[Service] Job Service: no static notification");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (DebugFlags.isLogEnabled()) {
            Log.i(TAG, "[Service] Job Service onDestroy ");
        }
        // Clearing the queue first keeps the self-reposting alive message from outliving the
        // service.
        handler.removeCallbacksAndMessages(null);
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onDisconnected() {
        // EChatFasionCoreService registers the same listener and makes the same ConnectManager
        // calls, so the job steps in only when that service is not running.
        if (!ServiceUtils.isServiceRunning(EChatFasionCoreService.class)) {
            Log.i(TAG, "network is offline, wsd");
            ConnectManager.getInstance().networkHardwareOff();
        }
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        if (!ServiceUtils.isServiceRunning(EChatFasionCoreService.class)) {
            Log.i(TAG, "network is online, wsc");
            if (networkType != null)
                ConnectManager.getInstance().networkHardwareOn().restoreKeepConnection();
        }
    }

    public class JobHandler extends Handler {

        public final EChatCoreJobService service;

        public JobHandler(@NonNull Looper looper) {
            super(looper);
            this.service = EChatCoreJobService.this;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The alive message only logs and posts itself again every 15 s; removeMessages first
            // keeps at most one copy queued.
            if (MSG_ALIVE == msg.what) {
                if (DebugFlags.isDebugEnabled()) {
                    Log.i(TAG, "[Service] Job alive " + service.hashCode());
                }
                removeMessages(MSG_ALIVE);
                sendEmptyMessageDelayed(MSG_ALIVE, 5 * 3 * 1000);
            } else if (MSG_CHECK_NOTIFICATION == msg.what) {
                // The recheck is one-shot and does not post itself again.
                removeMessages(MSG_CHECK_NOTIFICATION);
                service.checkStaticNotification();
            }
        }
    }
}
