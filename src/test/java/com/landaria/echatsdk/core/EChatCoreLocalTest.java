package com.landaria.echatsdk.core;

import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.landaria.echatsdk.core.utils.EChatMediaUtils;
import com.landaria.echatsdk.data.DataStreamFactory;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.ChatRepository;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.sdk.pro.ValidatingChatDataSource;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The core's local jobs: the derived hosts, unread counts and their broadcast, clearing the local
 * data and image cache, the customisation checks and the remote debug switches.
 */
@RunWith(RobolectricTestRunner.class)
public class EChatCoreLocalTest {
    Application app;
    EChatCore core;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process-wide singletons; each test starts as a new process does.
        newProcess(EChatDatabase.class, MessageRepositoryImpl.class, ChatMessageRepository.class, ChatRepository.class,
                ValidatingChatDataSource.class, EChatCore.class);
        EChatSDK.init(app, "app", "secret", "token", "server-app", null, 7L);
        core = EChatCore.getInstance();
    }

    @Test
    public void hostGivesTheApiAndH5Hosts() {
        core.setHost("https://e.example.org/chat");

        assertEquals("https://eapi.example.org", core.getApiUrl());
        assertEquals("https://esdkh5.example.org", core.getH5Url());
        assertEquals("https://e.example.org", EChatCustoms.getHostUrl());
    }

    @Test
    public void offlineMessageRaisesUnreadCountAndBroadcast() throws Exception {
        core.setVisitorId2("visitor-1");
        Chat chat = new Chat();
        chat.setVisitorId("visitor-1");
        chat.setCompanyId(7L);
        chat.setUnreadCount(2);
        onWorker(() -> core.getChatRepository().insert(chat));
        Map<String, Object> message = new HashMap<>();
        message.put("mt", "693");
        message.put("bin", 0x4 | 0x8 | 0x10);
        message.put("companyId", 7);
        message.put("mid", 31);
        message.put("tm", 1700000000000L);

        onWorker(() -> {
            new DataStreamFactory().getDataStream(null, "693").onMessage(null, message);
            return null;
        });

        assertEquals(3, (int) onWorker(() -> core.getUnreadCount(7L)));
        assertEquals(3, (int) onWorker(core::getAllUnreadCount));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("com.landaria.echatsdk.action.SDK_UNREAD_CHANGE".equals(intent.getAction())) {
                assertEquals(3, intent.getIntExtra("extra_unread_change", -1));
                assertEquals(7, intent.getIntExtra("extra_companyid", -1));
                return;
            }
        }
        fail("no unread broadcast");
    }

    @Test
    public void clearAllEmptiesTheLocalDataAndImageCache() throws Exception {
        core.setVisitorId2("visitor-2");
        Chat chat = new Chat();
        chat.setVisitorId("visitor-2");
        chat.setCompanyId(7L);
        onWorker(() -> core.getChatRepository().insert(chat));
        File image = new File(EChatMediaUtils.getImageDstFilePath(), "cached.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        onWorker(() -> {
            core.clearAll();
            return core.clearInternalImages();
        });

        assertTrue(onWorker(() -> core.getChatRepository().findByVisitor("visitor-2")).isEmpty());
        assertNull(core.getSharedPrefs().getString("kv_visitorid", null));
        assertFalse(image.exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void hostUrlMustBeHttp() {
        EChatCustoms.setHostUrl("ftp://e.example.org");
    }

    @Test
    public void debugSwitchesAreSetThroughTheProvider() {
        String base = "content://" + app.getPackageName() + ".echatsdk.ddcc/";
        ContentValues values = new ContentValues();
        values.put("debug", true);
        EChatSDK.setUpdate(false);

        app.getContentResolver().insert(Uri.parse(base + "ConnectDebug"), values);

        assertTrue(DebugFlags.isConnectDebug());
        assertTrue(EChatSDK.isUpdate());
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(base + "GetDebug"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                if ("Connect".equals(cursor.getString(0))) {
                    assertEquals("true", cursor.getString(1));
                    DebugFlags.setConnectDebug(false);
                    return;
                }
            }
        }
        fail("no Connect row");
    }
}
