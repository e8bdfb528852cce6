package com.landaria.echatsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.ChatRepository;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.sdk.pro.ValidatingChatDataSource;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The jobs that need the live chat connection to the server stand-in: an anonymous visitor
 * becoming a member (heard by the user-status listener, refused once the handshake says it is one),
 * switching the chat's route, a text reaching the server as written, and clearing all data.
 */
@RunWith(RobolectricTestRunner.class)
public class EChatCoreConnectedTest {
    EChatCore core;
    ChatConnector connector = ChatConnector.InstanceHolder.getInstance();

    @Before
    public void setUp() throws Exception {
        System.setProperty("echat.server.appId", "core-app");
        System.setProperty("echat.server.appSecret", "core-secret");
        System.setProperty("echat.server.companyId", "77");
        ChatServer.start(80);
        EChatCustoms.setHostUrl("http://e.echat.local");
        Field database = EChatDatabase.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
        MessageRepositoryImpl.instance = null;
        ChatMessageRepository.instance = null;
        ChatRepository.instance = null;
        ValidatingChatDataSource.instance = null;
        VipMetaDataManager.instance = null;
        EChatCore.instance = null;
        EChatSDK.init(RuntimeEnvironment.getApplication(), "core-app", "core-secret", "token", "server-app", null, 77L);
        core = EChatCore.getInstance();
        Executors.newSingleThreadExecutor().submit(() -> connector.initConnection().connect()).get();
        EChatCoreServerTest.await(() -> connector.isBackEndReady() && !core.getVisitorId().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        Executors.newSingleThreadExecutor().submit(() -> connector.abortConnect().destroyConnection()).get();
        ChatServer.stop();
        System.clearProperty("echat.server.appId");
        System.clearProperty("echat.server.appSecret");
        System.clearProperty("echat.server.companyId");
    }

    @Test
    public void anonymousVisitorBecomesMemberAndListenerHears() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        core.registerUserChangeStatus((oldVisitorId, newVisitorId) -> heard.add(oldVisitorId + ">" + newVisitorId));
        String anonymous = core.getVisitorId();

        EChatCoreServerTest.Status status = new EChatCoreServerTest.Status();
        core.anonymous2Vip("m1", "meta-m1", status);

        assertTrue(status.message, status.await());
        EChatCoreServerTest.await(() -> !heard.isEmpty());
        assertNotEquals(anonymous, core.getVisitorId());
        assertEquals(anonymous + ">" + core.getVisitorId(), heard.get(0));
        assertTrue(VipMetaDataManager.getInstance().reload().isBoundTo("m1"));
    }

    @Test
    public void chatSwitchesToAnotherRoute() throws Exception {
        Chat chat = new Chat();
        chat.setVisitorId(core.getVisitorId());
        chat.setCompanyId(77L);
        chat.setChatStatus(2);
        Executors.newSingleThreadExecutor().submit(() -> core.getChatRepository().insert(chat)).get();

        EChatCoreServerTest.Status status = new EChatCoreServerTest.Status();
        core.gotoOtherRouteChat("route-2", status);

        assertTrue(status.message, status.await());
    }

    @Test
    public void memberIsRefusedAnotherAnonymous2VipOnceTheHandshakeSaysSo() throws Exception {
        EChatCoreServerTest.Status bind = new EChatCoreServerTest.Status();
        core.anonymous2Vip("m2", "meta-m2", bind);
        assertTrue(bind.message, bind.await());
        Executors.newSingleThreadExecutor().submit(() -> connector.abortConnect().destroyConnection().initConnection().connect()).get();
        EChatCoreServerTest.await(() -> connector.isBackEndReady() && core.isVip());

        EChatCoreServerTest.Status again = new EChatCoreServerTest.Status();
        core.anonymous2Vip("m2", "meta-m2", again);

        assertFalse(again.await());
        assertEquals("The user is VIP now!", again.message);
    }

    @Test
    public void textReachesTheServerAsWritten() throws Exception {
        EChatCoreServerTest.Status status = new EChatCoreServerTest.Status();
        core.sendTextMessage(null, "1+1=2 & 50% off?", status);

        assertTrue(status.message, status.await());
        assertTrue(ChatServer.store().messages(core.getVisitorId()).stream().anyMatch(m -> "1+1=2 & 50% off?".equals(m.get("content"))));
    }

    @Test
    public void nextHandshakeAfterClearAllMakesANewVisitor() throws Exception {
        String cleared = core.getVisitorId();
        Executors.newSingleThreadExecutor().submit(() -> core.clearAll()).get();
        assertEquals("", core.getVisitorId());

        Executors.newSingleThreadExecutor().submit(() -> connector.initConnection().connect()).get();

        EChatCoreServerTest.await(() -> connector.isBackEndReady() && !core.getVisitorId().isEmpty());
        assertNotEquals(cleared, core.getVisitorId());
    }
}
