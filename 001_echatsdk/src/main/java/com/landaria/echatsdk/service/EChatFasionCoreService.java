/*
 * Runs as a started service that asks ServiceBooter for its foreground notification on creation,
 * starts async SDK init on every start command and then works to get the job service booted. If a
 * job is still pending, a main-looper CoreHandler polls every 500 ms and boots the job once
 * nothing is pending, giving up after ten re-posts. It also follows network changes, switching
 * ConnectManager's hardware state off and on. On destroy it clears the handler, calls
 * ServiceBooter.cycleBoot and unregisters the listener.
 */
package com.landaria.echatsdk.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.core.OnePaces;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.sdk.pro.OnePacesInitializer;
import com.landaria.echatsdk.sdk.pro.TimeUpdateManager;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.notification.StaticNotification;

/**
 * 核心工作服务
 */
public class EChatFasionCoreService extends Service implements NetworkUtils.OnNetworkStatusChangedListener {

    public final static String TAG = "EChat_Service";
    public final static int MSG_CHECK_JOB = 0x01;
    /**
     * Number of 500 ms re-posts allowed while the job stays pending.
     */
    public final static int MAX_WAIT_COUNT = 10;
    public final int mode;
    /**
     * Shared by the polling in CoreHandler; reset to 0 whenever polling ends.
     */
    public int waitCount;
    public StaticNotification notification;
    public final CoreHandler handler;

    /**
     * The handler is built on the main looper, so MSG_CHECK_JOB runs on the UI thread.
     */
    public EChatFasionCoreService() {
        mode = 0;
        handler = new CoreHandler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();

        if (DebugFlags.isDebugEnabled()) {
            Log.i(TAG, "[Service] EChat Core Service is created");
        }

        //Show Notification
        ServiceBooter.showForegroundNotification(this);

        //Network monitoring
        NetworkUtils.registerNetworkStatusChangedListener(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (DebugFlags.isLogEnabled()) {
            LogUtils.iTag(TAG, "[Service] EChat Core Service StartCommand intent flags startId", intent, flags, startId);
        }
        final int serviceMode;

        // The mode is read from the start intent into a final local so that the init callback can
        // pass it to handleStart.
        ServiceBooter.handleStartCommand(this, intent);

        serviceMode = ServiceBooter.getServiceMode(intent);

        // A missing or unreadable config leaves null, which goes to initAsync as is; handleStart
        // runs from the callback given to it.
        OnePaces.Config serviceInit = null;
        if (intent != null) {
            try {
                serviceInit = intent.getParcelableExtra("echat_init_config");
            } catch (Exception ignore) {
            }
        }
        OnePacesInitializer.initAsync(getApplication(), serviceInit, new Runnable() {
            @Override
            public void run() {
                handleStart(serviceMode);
            }
        });

        // With never-auto-boot set, the system is not asked to recreate the service after it is
        // killed.
        if (EChatCustoms.isNeverAutoBootService()) {
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        //注意移除Handler消息!!!
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag(TAG, "[Service] EChat Core Service onDestroy, handler stop, network unregister");
        }
        // Pending MSG_CHECK_JOB messages are cleared first so that polling cannot call fastBoot
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ServiceBooter.cycleBoot(this);
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "[Service] The network is offline, wsd");
        ConnectManager.getInstance().networkHardwareOff();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        Log.i(TAG, "[Service] The network is online, wsc");
        if (networkType != null)
            ConnectManager.getInstance().networkHardwareOn().restoreKeepConnection();
    }

    /**
     * Job booting is skipped below API 21, or when serviceMode has bit value 4 set and
     * never-auto-boot is on; mode 5 gives 5 & 4 = 4 and skips, mode 3 gives 0 and goes on. The two
     * TimeUpdateManager calls run in every case.
     */
    public final void handleStart(int serviceMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                ((serviceMode & 4) > 0 && EChatCustoms.isNeverAutoBootService())) {
            //Android 5.0 以下, 或设置了Never拉活
            //do in nothing
        } else {

            if (isJobRunning()) {
                if (DebugFlags.isLogEnabled()) {
                    Log.i(TAG, "[Service] Job is running, wait to close, delay 500ms");
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_JOB, 500);
            } else {
                fastBoot();
            }
        }
        if (DebugFlags.isLogEnabled()) {
            Log.i(TAG, "[Service] Time Update call checkOrConnect()");
        }
        TimeUpdateManager.getInstance().checkDbForOnlineChat();
        TimeUpdateManager.SingletonHolder.getInstance().saveHttpUnreadToDb(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void fastBoot() {
        if (DebugFlags.isDebugEnabled()) {
            Log.i(TAG, "[Service] fastboot Job Service");
        }
        ServiceBooter.bootJobService(this);
        if (DebugFlags.debugEnabled) {
            Log.i(TAG, "[Service] fastboot Job Service Over");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final boolean isJobRunning() {
        return ServiceBooter.isJobPending();
    }

    public class CoreHandler extends Handler {

        public final EChatFasionCoreService service;

        public CoreHandler(@NonNull Looper looper) {
            super(looper);
            this.service = EChatFasionCoreService.this;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Starting from waitCount 0, each check that finds the job still pending adds one:
            // checks 1 to 10 post again, and check 11 reaches 11, resets the count and stops,
            // about 5.5 s after handleStart. A check that finds no pending job resets the count
            // and boots the job.
            if (MSG_CHECK_JOB == msg.what) {
                removeMessages(MSG_CHECK_JOB);
                // Below API 21 the message is consumed and nothing else happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (service.isJobRunning()) {
                        if (++service.waitCount > MAX_WAIT_COUNT) {
                            service.waitCount = 0;
                            if (DebugFlags.isDebugEnabled()) {
                                Log.i(TAG, "[Service] Job maybe wait start in background");
                            }
                            return;
                        }
                        sendEmptyMessageDelayed(MSG_CHECK_JOB, 500);
                    } else {
                        if (DebugFlags.isDebugEnabled()) {
                            Log.i(TAG, "[Service] Job check - boot");
                        }
                        service.waitCount = 0;
                        service.fastBoot();
                    }
                }
            }
        }
    }
}
