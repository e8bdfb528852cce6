/*
 * Bound Android service whose onBind hands every client the same static Binder, which declares no
 * methods of its own.
 */
package com.landaria.echatsdk.utils.pub.helper.chrome.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {
    private static final Binder sBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }
}
