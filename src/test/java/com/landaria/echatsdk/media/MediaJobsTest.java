package com.landaria.echatsdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.service.EChatDownloadService;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.ui.chat.ChatPresenter;
import com.landaria.echatsdk.ui.common.ChatJavaScriptBridge;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/**
 * The media jobs as the chat page starts them: a JS call on the chat screen's bridge, through the
 * SDK's handlers and services, against the server stand-in where the job reaches a server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    static final long COMPANY = 42L;

    Application app;
    ChatActivity chat;
    ChatJavaScriptBridge bridge;
    int port;

    @Before
    public void setUp() throws Exception {
        System.setProperty("echat.server.appId", "media-app");
        System.setProperty("echat.server.appSecret", "media-secret");
        System.setProperty("echat.server.companyId", String.valueOf(COMPANY));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        port = ChatServer.start(0);
        EChatCustoms.setHostUrl("http://e.echat.local:" + port);
        // Process-wide singletons; each test starts as a new process does.
        Field database = EChatDatabase.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
        MessageRepositoryImpl.instance = null;
        ChatMessageRepository.instance = null;
        EChatCore.instance = null;
        app = RuntimeEnvironment.getApplication();
        EChatSDK.init(app, "media-app", "media-secret", "token", "server-app", null, COMPANY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EChatCore.getInstance().openChat(host, COMPANY, null, null);
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> presenter() != null && presenter().jsBridge != null);
        bridge = presenter().jsBridge;
    }

    @After
    public void tearDown() throws Exception {
        ChatServer.stop();
        System.clearProperty("echat.server.appId");
        System.clearProperty("echat.server.appSecret");
        System.clearProperty("echat.server.companyId");
    }

    ChatPresenter presenter() {
        try {
            return chat.chatView.getPresenter(ChatPresenter.class);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    void callNative(String function, Object value) {
        bridge.callEchatNative("{\"functionName\":\"" + function + "\",\"value\":" + JSONObject.quote(value.toString()) + "}");
    }

    static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(30)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A file message of this visitor, as the page shows it before the download. */
    ChatMessage saveFileMessage(String identityKey) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setVisitorId(EChatCore.getInstance().getVisitorId());
        message.setCompanyId((int) COMPANY);
        message.setEt("164");
        message.setIdentityKey(identityKey);
        message.setClientFileId("client-" + identityKey);
        message.setCreateTime(System.currentTimeMillis());
        message.setMid(1);
        onWorker(() -> {
            EChatCore.getInstance().getMessageRepository().saveMessage(message);
            return null;
        });
        return message;
    }

    @Test
    public void downloadFileSavesTheServedFileAndMarksTheMessageLoaded() throws Exception {
        saveFileMessage("key-1");

        callNative("downloadFile", new JSONObject().put("identityKey", "key-1")
                .put("url", "http://e.echat.local:" + port + "/sdk/dsh/1.0.0.1/sdk-static.zip").put("fileName", "bundle.zip"));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("JS: " + shadowOf(chat.chatView.getAgentWeb().webView).getLastEvaluatedJavascript() + " visitor " + EChatCore.getInstance().getVisitorId());
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(EChatDownloadService.class, started).create().startCommand(0, 1);

        String visitorId = EChatCore.getInstance().getVisitorId();
        Callable<ChatMessage> stored = () -> EChatCore.getInstance().getMessageRepository().getMessageByIdentityKey(visitorId, COMPANY, "key-1");
        await(() -> {
            try {
                Map<String, Object> extra = onWorker(stored).getNativeExtra();
                return extra != null && "1".equals(String.valueOf(extra.get("loadStatus")).replace(".0", ""));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        File file = new File(String.valueOf(onWorker(stored).getNativeExtra().get("localFile")));
        assertEquals("bundle.zip", file.getName());
        try (ZipFile zip = new ZipFile(file)) {
            assertNotNull(zip.getEntry("sdk-static/visitor/sdk/chat.html"));
        }
        FileData record = onWorker(() -> EChatCore.getInstance().getMediaRepository().load("key-1"));
        assertNotNull(record);
        assertEquals(4, (int) record.getType());
        assertEquals(file.getAbsolutePath(), record.getFilePath());
    }
}
