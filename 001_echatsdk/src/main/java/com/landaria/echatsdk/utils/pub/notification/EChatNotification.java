/*
 * Builds and posts a chat-message notification for one company; its BaseNotification data is the
 * last element of the message list given to the constructor. configureNotify uses plain title and
 * text with an unread-count prefix on HarmonyOS 3 or later, and otherwise a MessagingStyle that
 * lists every buffered message. It then attaches a PendingIntent to NotificationGotoActivity that
 * carries the company id. show posts under the company id, so each company has one notification
 * that later posts replace and cancel removes.
 */
package com.landaria.echatsdk.utils.pub.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.MessagingStyle;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.utils.RomUtils;
import com.blankj.utilcode.util.StringUtils;
import com.landaria.echatsdk.sdk.pro.LanguageManager;
import com.landaria.echatsdk.ui.notificationGoto.NotificationGotoActivity;

import java.util.List;

@Keep
public class EChatNotification extends BaseNotification<EChatPushData> {
    @Override
    public String TAG() {
        return "EChat_Notification";
    }

    private Bitmap bitIcon;

    /**
     * This is the caller's list, not a copy: EChatNotificationManager passes its own buffer, so
     * clearHistoryMessages also empties the manager's buffer.
     */
    private final List<EChatPushData> internalPushMessages;

    /**
     * The list must be non-empty; the last element becomes the data, and an empty list makes
     * get(-1) throw.
     */
    public EChatNotification(Context context, List<EChatPushData> message) {
        super(context, message.get(message.size() - 1));
        internalPushMessages = message;
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }

    /**
     * Returns the bitmap from setBigIcon if one was set. Otherwise it decodes the host package's
     * drawable named mipush_notification, which getIdentifier reports as 0 when it is absent, and
     * if that is missing it returns null.
     */
    private Bitmap getLargeIcon() {
        if (bitIcon != null) {
            return bitIcon;
        }
        int mipush_small_notification = getResources().getIdentifier("mipush_notification", "drawable", getPackageName());
        if (mipush_small_notification != 0) {
            return BitmapFactory.decodeResource(getResources(), mipush_small_notification);
        }

        return null;
    }

    @Override
    public String currentChannelName() {
        return getString(R.string.echat_notification_default_channel);
    }

    /**
     * Posting under the company id means a later show for the same company replaces the visible
     * notification instead of adding a second one.
     */
    @Override
    public void show() {
        super.show();
        manager.notify(getData().getCompanyId(), getBuilder().build());
    }

    public Class<?> getIntentClass() {
        return NotificationGotoActivity.class;
    }


    @Override
    public void configureNotify(NotificationCompat.Builder mBuilder) {
        boolean complexNotification = false;
        // Only HarmonyOS with a major version of 3 or more takes the plain layout. "3.0.0" splits
        // to major 3, so complexNotification is true. "2.2.0" gives 2, and a non-numeric major
        // falls back to 0; both keep MessagingStyle.
        if (RomUtils.isHarmony()) {
            String romVersion = RomUtils.getRomInfo().getVersion();
            String[] vlist = romVersion.split("\\.");
            if (vlist.length > 0) {
                int harmonyVer = 0;
                try {
                    harmonyVer = Integer.parseInt(vlist[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (harmonyVer >= 3) {
                    complexNotification = true;
                }
            }
        }

        MessagingStyle messagingStyle = null;
        String title = "";
        String contentText = getData().getContent();
        if (complexNotification) {
            title = getData().getTitle();
            String language2 = LanguageManager.getInstance().getLanguage();
            // For a Chinese locale the localized count word follows the number, while other
            // languages get "[5]text" for five unread. A single unread message keeps its raw
            // content.
            if (language2 != null && language2.contains("zh")) {
                if (getData().getUnreadCount() > 1) {
                    contentText = String.format("[%d%s]%s", getData().getUnreadCount(), StringUtils.getString(R.string.echat_count), contentText);
                }
            } else {
                if (getData().getUnreadCount() > 1) {
                    contentText = String.format("[%d]%s", getData().getUnreadCount(), contentText);
                }
            }

            Log.i("EChat", "harmony notification: title" + title + " contentText:" + contentText + " unread: " + getData().getUnreadCount() + " lan:" + language2);
        } else {
            Person you;
            you = new Person.Builder().setName(getString(R.string.echat_you)).build();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                you = new Person.Builder().setName(getString(R.string.echat_you)).build();
            }
            if (you == null) {
                messagingStyle = new MessagingStyle(getString(R.string.echat_you));
            } else {
                messagingStyle = new MessagingStyle(you);
            }
            // The conversation title stays empty for a single unread message; with more, it is the
            // multi-message string formatted with the count.
            if (getData().getUnreadCount() > 1) {
                title = getString(R.string.echat_multi_default_content_title, getData().getUnreadCount());
            }
            // 会话标题
            messagingStyle.setConversationTitle(title);
            // One sender Person, named after the newest data's title, is reused for every message
            // line.
            Person.Builder personBuilder = new Person.Builder();
            personBuilder.setName(getData().getTitle());
            if (!TextUtils.isEmpty(getData().getBigIconPath()) && (getData().getBigIconPath().startsWith("content://") || getData().getBigIconPath().startsWith("file://"))) {
                personBuilder.setIcon(IconCompat.createWithContentUri(getData().getBigIconPath()));
            }
            // Messages are added in list order, which EChatNotificationManager sorts by ascending
            // timestamp before building.
            for (EChatPushData m : internalPushMessages) {
                messagingStyle.addMessage(new MessagingStyle.Message(
                        m.getContent(),
                        m.getTimestamp(),
                        personBuilder.build()
                ));
            }
        }


        Class<?> targetClass = getIntentClass();

        Intent notificationIntent = new Intent(this, targetClass);
        // The company id is stored as a Long extra, not an int extra, so it has to be read back as
        // a long.
        notificationIntent.putExtra("activity_extra_companyid", Long.valueOf(getData().getCompanyId()));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the company id as the request code gives each company its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getData().getCompanyId(), notificationIntent, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Only the non-Harmony path sets a style; the Harmony path relies on the title and content
        // text alone.
        if (messagingStyle != null) {
            mBuilder.setStyle(messagingStyle);
        }
        // Priority, sound and defaults set here govern before Android O; from O on, the channel
        // settings below take precedence.
        mBuilder
                .setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setCategory(Notification.CATEGORY_MESSAGE)
        ;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void configureChannel(NotificationChannel channel) {
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

        channel.setDescription(getString(R.string.echat_default_notification_description));
        channel.setLightColor(Color.GREEN);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
    }

    public EChatNotification setBigIcon(Bitmap bitmap) {
        bitIcon = bitmap;
        return this;
    }

    /**
     * The data taken in the constructor is kept, so a later configureNotify still uses it but adds
     * no history lines.
     */
    public EChatNotification clearHistoryMessages() {
        if (internalPushMessages != null) {
            internalPushMessages.clear();
        }
        return this;
    }

    /**
     * Removes the notification that show posted under this company id.
     */
    public void cancel() {
        manager.cancel(getData().getCompanyId());
    }

}
