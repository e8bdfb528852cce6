/*
 * Builds the ongoing, low-importance notification that keeps an SDK Service in the foreground, on
 * its own channel id. The overridden hooks name that channel, give it a resource name and low
 * importance, and fill the builder with the app name, the small icon and the ongoing flag.
 * show(Service) first runs the base show() and then passes the builder's notification to
 * startForeground under FOREGROUND_ID. cancel(Service) leaves the foreground state, which also
 * removes the notification, and then cancels the same id on the manager.
 */
package com.landaria.echatsdk.utils.pub.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.landaria.echatsdk.R;

/**
 * The foreground notification of the SDK's services while they keep the connection. It has its
 * own quiet channel, apart from the chat messages' one.
 */
public class StaticNotification extends BaseNotification<Service> {

    /**
     * One fixed id is used by startForeground and by both cancel methods, so the posted
     * notification and the foreground one are the same entry.
     */
    public static final int FOREGROUND_ID = 0x7E0;
    public static final String CHANNEL_ID = "echat_static_channel";

    public StaticNotification(Service service) {
        super(service, service);
    }

    public static int getForegroundId() {
        return FOREGROUND_ID;
    }

    @Override
    public String TAG() {
        return "EChat_StaticNotification";
    }

    @Override
    public String currentChannelName() {
        return CHANNEL_ID;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void configureChannel(NotificationChannel channel) {
        channel.setName(getString(R.string.echat_static_notification_channel));
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
    }

    @Override
    public void configureNotify(NotificationCompat.Builder builder) {
        builder.setContentTitle(AppUtils.getAppName())
                .setContentText(getString(R.string.echat_static_notification_channel))
                .setSmallIcon(getSmallIcon())
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    /**
     * Makes the service a foreground service under this notification.
     */
    public void show(Service service) {
        show();
        // getBuilder() is read only after show(), so the foreground notification is built from the
        // builder as show() left it.
        service.startForeground(FOREGROUND_ID, getBuilder().build());
    }

    public void cancel() {
        manager.cancel(FOREGROUND_ID);
    }

    public void cancel(Service service) {
        service.stopForeground(true);
        cancel();
    }
}
