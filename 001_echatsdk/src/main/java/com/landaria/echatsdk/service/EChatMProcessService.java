/*
 * Android service that keeps a static flag showing whether an instance is alive in this process,
 * set in onCreate and cleared in onDestroy. Each start request logs when debug logging is enabled
 * and passes the service to ServiceBooter.startAndBindService. On destroy it clears the flag and
 * then calls ServiceBooter.unbindCoreService.
 */
package com.landaria.echatsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;

public class EChatMProcessService extends Service {

  public static final String SERVICE_TAG = "EChat_Service";

  public static boolean running = false;

  public static boolean isRunning() {
    return running;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returns a new empty Binder, so a bound client gets no callable interface.
    return new Binder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    running = true;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (DebugFlags.isLogEnabled()) {
      LogUtils.iTag(SERVICE_TAG, "[Service] EChat Main Process Service StartCommand intent flags startId", intent, flags, startId);
    }
    // Runs on every start request, not just the first, so repeated starts call ServiceBooter
    // again.
    ServiceBooter.startAndBindService(this);
    // START_NOT_STICKY means the system does not recreate the service after killing it unless a
    // start request is still pending.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    running = false;
    if (DebugFlags.isLogEnabled()) {
      LogUtils.iTag(SERVICE_TAG, "[Service] EChat Main Process Service onDestroy");
    }
    ServiceBooter.unbindCoreService(this);
  }
}
