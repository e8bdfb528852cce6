package com.landaria.echatsdk.core;

import static com.landaria.echatsdk.TestSupport.await;
import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static com.landaria.echatsdk.TestSupport.startServer;
import static com.landaria.echatsdk.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.landaria.echatsdk.TestSupport;
import com.landaria.echatsdk.core.model.UserInfo;
import com.landaria.echatsdk.core.model.VisEvt;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.ui.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Executors;

/**
 * The member API as an app calls it, against the server stand-in reached through e.echat.local:
 * the keys are checked with the server, and the calls that go through the API host succeed.
 */
@RunWith(RobolectricTestRunner.class)
public class EChatCoreServerTest {
    static final String ENCODING_KEY = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";

    EChatCore core;

    @Before
    public void setUp() throws Exception {
        startServer("core-app", "core-secret", 77L);
        // The core and its stores are process-wide singletons; each test starts as a new process does.
        newProcess(EChatCore.class, VipMetaDataManager.class, EChatDatabase.class);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    void init(String secret) {
        EChatSDK.init(RuntimeEnvironment.getApplication(), "core-app", secret, "token", "server-app", ENCODING_KEY, 5L);
        core = EChatCore.getInstance();
    }

    static class Status implements ICore.StatusCallback {
        volatile Boolean status;
        volatile String message;

        @Override
        public void onStatus(boolean status, String statusMsg) {
            this.message = statusMsg;
            this.status = status;
        }

        boolean await() throws InterruptedException {
            TestSupport.await(() -> status != null);
            return status;
        }
    }

    boolean login(String uid) throws InterruptedException {
        Status status = new Status();
        core.userLogin(uid, "meta-" + uid, status);
        return status.await();
    }

    @Test
    public void initTakesTheCompanyFromTheServer() throws Exception {
        init("core-secret");

        // The id is kept in memory before it is saved.
        await(() -> core.getSharedPrefs().getLong("kv_platform_id", 0L) == 77L);
        assertEquals(77L, (long) core.getPlatformCompanyId());
        assertTrue(EChatCore.isSdkConfigured());
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        init("wrong-secret");

        await(() -> core.ready);
        assertEquals(5L, (long) core.getPlatformCompanyId());
        assertEquals(0L, core.getSharedPrefs().getLong("kv_platform_id", 0L));
    }

    @Test
    public void memberLogsInAndOut() throws Exception {
        init("core-secret");

        assertTrue(login("u1"));
        Status isLogin = new Status();
        core.isLogin("u1", isLogin);
        assertTrue(isLogin.await());

        Status logout = new Status();
        core.userLogout("u1", logout);
        assertTrue(logout.await());
        Status after = new Status();
        core.isLogin("u1", after);
        assertFalse(after.await());
    }

    @Test
    public void boundMemberMetaDataIsUpdated() throws Exception {
        init("core-secret");
        assertTrue(login("u2"));

        Status status = new Status();
        core.updateMetaData("u2", "meta-new", status);

        assertTrue(status.await());
        assertEquals("meta-new", VipMetaDataManager.getInstance().reload().getMetaData());
    }

    @Test
    public void pushInfoIsBoundToTheMember() throws Exception {
        init("core-secret");
        assertTrue(login("u3"));

        Executors.newSingleThreadExecutor().submit(() -> core.setPushInfo("push-token")).get();

        // The stored record is read; reloading the SDK's shared manager could land between the
        // login callback's setPushInfo and its save.
        await(() -> VipMetaDataManager.getInstance().getSharedPrefs()
                .getString(VipMetaDataManager.KEY_VIP_INFO_PREFIX + "u3", "").contains("\"push-token\""));
        assertEquals("push-token", core.getSharedPrefs().getString("kv_pushinfo", null));
    }

    @Test
    public void refusedPushInfoBindIsReportedAsAFailure() throws Exception {
        init("core-secret");
        Status status = new Status();
        new RemoteBindCallback(new PushBindTask(core, status, "u5", "meta-u5")).onStatus(false, "114, refused");
        assertFalse(status.await());
        assertEquals("114, refused", status.message);
    }

    @Test
    public void textEventAndCloseGoThroughTheApi() throws Exception {
        init("core-secret");
        assertTrue(login("u4"));

        Status text = new Status();
        core.sendTextMessage(null, "hello", text);
        VisEvt visEvt = new VisEvt();
        visEvt.setTitle("product");
        Status event = new Status();
        core.sendVisEvt(77L, visEvt, event);
        Status close = new Status();
        core.closeAllChats(null, close);

        assertTrue(text.message, text.await());
        assertTrue(event.message, event.await());
        assertTrue(close.message, close.await());
    }

    @Test
    public void uploadInfoComesFromTheServer() throws Exception {
        init("core-secret");
        assertTrue(login("u5"));

        String info = onWorker(() -> core.getFileUploadInfo(4, null));

        assertTrue(info, info.contains("\"formMap\""));
    }

    @Test
    public void memberKnownByUserInfoSendsText() throws Exception {
        init("core-secret");
        await(() -> core.getPlatformCompanyId() == 77L);
        core.setUserInfo(new UserInfo("member-9"));
        // The app opens the chat screen, whose presenter connects and hands the user info on as
        // encrypted metaData.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        core.openChat(host, 77L, null, null);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ChatConnector connector = ChatConnector.InstanceHolder.getInstance();
        await(connector::isBackEndReady);

        Status text = new Status();
        core.sendTextMessage(null, "hello member", text);

        assertTrue(text.message, text.await());
        // The stand-in answered the handshake with visitorType 1: it handshook the member.
        assertTrue(core.isVip());
        chat.pause().stop().destroy();
        onWorker(() -> connector.abortConnect().destroyConnection());
        // Both metaData (the handshake's and the send's) were opened to the one member.
        assertTrue(ChatServer.store().messages(core.getVisitorId()).stream().anyMatch(m -> "hello member".equals(m.get("content"))));
    }
}
