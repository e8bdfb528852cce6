/*
 * Briefly shows a StaticNotification on API levels 19 through 24, then a background thread waits
 * one second, drops foreground state, cancels that notification and stops the service. On any
 * other API level it stops at once, and binding returns a plain Binder.
 */
package com.landaria.echatsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.utils.pub.notification.StaticNotification;

public class EChatCancelService extends Service {

    public final static String TAG = "EChat_CancelService";

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        int k = Build.VERSION.SDK_INT;

        // Both bounds are exclusive, so only API levels 19 to 24 take this branch.
        if (k > 18 && k < 25) {
            LogUtils.iTag(TAG, "[Service] Android 4.3 - 7.0 cancel foreground notification");
            final StaticNotification notification = new StaticNotification(this);
            notification.show(this);

            // The sleep runs off the main thread so onStartCommand returns at once;
            // stopForeground(true) also removes the foreground notification before the explicit
            // cancel.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //等待1秒后再关闭
                    SystemClock.sleep(1000);
                    stopForeground(true);
                    notification.cancel();
                    stopSelf();
                    LogUtils.iTag(TAG, "[Service] Android 4.3 - 7.0 cancel over");
                }
            }).start();

        } else {
            LogUtils.iTag(TAG, "[Service] exclude Android 4.3 - 7.0 not to do");
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
