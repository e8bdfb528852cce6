package com.landaria.echatsdk.utils.pub.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatConstants;

/**
 * Base of the SDK's notifications. It is a Context (the one it was made with), so subclasses build
 * intents and read resources on it. show() creates the channel (API 26 on, in the SDK's group) and
 * prepares the builder through configureNotify; the subclass then posts getBuilder().build().
 */
public abstract class BaseNotification<T> extends ContextWrapper {

    public final NotificationManager manager;
    private final T data;
    private NotificationCompat.Builder builder;

    public BaseNotification(Context context, T data) {
        super(context);
        this.data = data;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public abstract String TAG();

    /**
     * The id of the channel the notification is posted on.
     */
    public String currentChannelName() {
        return EChatConstants.DEFAULT_CHANNEL_ID;
    }

    public abstract void configureNotify(NotificationCompat.Builder builder);

    /**
     * Called once before the channel is created; later changes to a created channel are ignored
     * by the system.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void configureChannel(NotificationChannel channel) {
    }

    public T getData() {
        return data;
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    /**
     * The app's icon, or the SDK's own when the app has none.
     */
    public int getSmallIcon() {
        int icon = getApplicationInfo().icon;
        return icon != 0 ? icon : R.drawable.echat_ic_notification;
    }

    public void show() {
        String channelId = currentChannelName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannelGroup(new NotificationChannelGroup(EChatConstants.DEFAULT_GROUP_ID, EChatConstants.DEFAULT_GROUP_NAME));
            NotificationChannel channel = new NotificationChannel(channelId, EChatConstants.DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(EChatConstants.DEFAULT_GROUP_ID);
            configureChannel(channel);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(this, channelId);
        configureNotify(builder);
        Log.i(TAG(), "show on channel " + channelId);
    }
}
