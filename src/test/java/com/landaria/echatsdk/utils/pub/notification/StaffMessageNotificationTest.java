/*
 * Initializes the SDK after newProcess, stores one chat for company 9, then feeds a type-622
 * message on a worker thread to the stream the factory returns for that type. It then checks three
 * things: a notification is posted under id 9, its tap intent targets NotificationGotoActivity,
 * and creating that activity starts ChatActivity for company 9 and cancels the notification.
 */
package com.landaria.echatsdk.utils.pub.notification;

import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.data.DataStreamFactory;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.ChatRepository;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.sdk.pro.ValidatingChatDataSource;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.ui.notificationGoto.NotificationGotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A staff message pushed while no chat screen is on top shows a notification; tapping it opens
 * the chat of that company.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffMessageNotificationTest {

    @Test
    public void pushedStaffMessageNotifiesAndTheTapOpensThatChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newProcess(EChatDatabase.class, MessageRepositoryImpl.class, ChatMessageRepository.class, ChatRepository.class,
                ValidatingChatDataSource.class, EChatCore.class);
        EChatSDK.init(app, "app", "secret", "token", "server-app", null, 7L);
        EChatCore core = EChatCore.getInstance();
        core.setVisitorId2("visitor-n");
        Chat chat = new Chat();
        chat.setVisitorId("visitor-n");
        chat.setCompanyId(9L);
        chat.setTitle("Shop");
        // onWorker returns only when the insert has finished, so the chat exists before the
        // message arrives.
        onWorker(() -> core.getChatRepository().insert(chat));
        Map<String, Object> message = new HashMap<>();
        // The same 622 is the message's mt value and the key passed to the factory below.
        message.put("mt", "622");
        // A chat message, shown in real time, to be notified locally (not pushed by the server).
        message.put("bin", 0x4 | 0x8 | 0x10);
        // companyId 9 matches the stored chat and is the id the notification is looked up under
        // below.
        message.put("companyId", 9);
        message.put("mid", 51);
        message.put("tm", 1700000000000L);
        message.put("staffId", "staff-1");
        message.put("msg", "Hello from staff");

        onWorker(() -> {
            // A null first argument is passed both to getDataStream and to onMessage; the map
            // alone carries the message.
            new DataStreamFactory().getDataStream(null, "622").onMessage(null, message);
            return null;
        });

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The shadow looks the notification up by id 9 with no tag.
        Notification notification = shadowOf(manager).getNotification(9);
        assertNotNull(notification);
        // getSavedIntent returns the intent the PendingIntent wraps, without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationGotoActivity.class.getName(), tap.getComponent().getClassName());

        // Only create() runs, so the chat start recorded below must be made in onCreate.
        NotificationGotoActivity gotoActivity = Robolectric.buildActivity(NotificationGotoActivity.class, tap).create().get();

        Intent opened = shadowOf(gotoActivity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(9L, opened.getLongExtra("activity_extra_companyid", 0));
        // After the tap the notification for company 9 is gone, so opening the chat also clears
        // it.
        assertNull(shadowOf(manager).getNotification(9));
    }
}
