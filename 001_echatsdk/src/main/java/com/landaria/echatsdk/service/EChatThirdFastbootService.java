/*
 * Android service that does no work of its own. Each start request logs when debug logging is
 * enabled and then stops the service with that request's startId, so starting it only causes its
 * process to launch and the service to be created briefly.
 */
package com.landaria.echatsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class EChatThirdFastbootService extends Service {

  public static final String SERVICE_TAG = "EChat_Service";

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return new Binder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (DebugFlags.isLogEnabled()) {
      Log.i(SERVICE_TAG, "[fastboot] boot webview process ");
    }
    // stopSelf(startId) stops the service only if startId is the most recent start; a newer
    // request keeps it alive until that request's own call.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    if (DebugFlags.isLogEnabled()) {
      Log.i(SERVICE_TAG, "[fastboot] service destroy ");
    }
    super.onDestroy();
  }
}
