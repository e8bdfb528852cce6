/*
 * Keeps one manager per company id, each buffering the ten most recently added push messages and
 * turning them on demand into an EChatNotification or a registered subclass. show builds a
 * notification from the buffer sorted by timestamp and posts it, and cancel removes the last built
 * notification and empties the buffer. The buffer list itself is handed to each notification, so
 * each side sees the other's later changes.
 */
package com.landaria.echatsdk.utils.pub.notification;

import android.util.SparseArray;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EChatNotificationManager {

    private EChatNotification lastNotification;
    private Class<? extends EChatNotification> notificationClazz;
    private final ArrayList<EChatPushData> pushMessage = new ArrayList<>();
    /**
     * Entries are never removed, so every company id seen keeps its manager for the life of the
     * process.
     */
    private static final SparseArray<EChatNotificationManager> instances = new SparseArray<>();

    private EChatNotificationManager() {
    }

    public static synchronized EChatNotificationManager getInstance(int companyId) {
        EChatNotificationManager manager = instances.get(companyId);
        if (manager == null) {
            manager = new EChatNotificationManager();
            instances.append(companyId, manager);
        }
        return manager;
    }

    public EChatNotificationManager setPushData(EChatPushData eChatPushData) {
        pushMessage.add(eChatPushData);
        // Caps the buffer at ten by dropping index 0; for example the eleventh add removes the
        // earliest-inserted entry, which after a sort is the oldest timestamp.
        if(pushMessage.size() > 10){
            pushMessage.remove(0);
        }
        return this;
    }

    public ArrayList<EChatPushData> getPushMessage() {
        return pushMessage;
    }

    public EChatNotificationManager setNotificationClass(Class<? extends EChatNotification> clazz) {
        notificationClazz = clazz;
        return this;
    }

    /**
     * Returns null on an empty buffer. Sorting by ascending timestamp puts the newest message
     * last, and EChatNotification's constructor takes that last message as its data.
     */
    public EChatNotification getNotification() {
        if (pushMessage.size() <= 0) {
            return null;
        }
        Collections.sort(pushMessage, new Comparator<EChatPushData>() {
            @Override
            public int compare(EChatPushData o1, EChatPushData o2) {
                return Long.compare(o1.getTimestamp(), o2.getTimestamp());
            }
        });
        EChatNotification notification;
        if (notificationClazz != null) {
            // A registered subclass needs a constructor taking (Context, List) for this reflective
            // call to succeed.
            ReflectUtils ref = ReflectUtils.reflect(notificationClazz);
            notification = ref.<EChatNotification>newInstance(EChatCore.getInstance().getApplication(), pushMessage).get();
        } else {
            notification = new EChatNotification(EChatCore.getInstance().getApplication(), pushMessage);
        }
        lastNotification = notification;
        return lastNotification;
    }

    public EChatNotification getLastNotification() {
        return lastNotification;
    }

    public EChatNotificationManager show() {
        EChatNotification notification = getNotification();
        if (notification != null) {
            notification.show();
        }
        return this;
    }

    public EChatNotificationManager cancel() {
        if (lastNotification != null) {
            lastNotification.cancel();
        }
        // The buffer is cleared even when no notification was ever built.
        pushMessage.clear();
        return this;
    }


}
