package com.landaria.echatsdk.core;

import static com.landaria.echatsdk.TestSupport.await;
import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static com.landaria.echatsdk.TestSupport.startServer;
import static com.landaria.echatsdk.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.AnonymousVisitorMerger;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.ChatRepository;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.sdk.pro.ValidatingChatDataSource;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.stubs.server.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The jobs that need the live chat connection to the server stand-in: an anonymous visitor
 * becoming a member (heard by the user-status listener, its local chats merged into the member's,
 * refused once the handshake says it is one), switching the chat's route, a text reaching the
 * server as written, and clearing all data.
 */
@RunWith(RobolectricTestRunner.class)
public class EChatCoreConnectedTest {
    EChatCore core;
    ChatConnector connector = ChatConnector.InstanceHolder.getInstance();

    @Before
    public void setUp() throws Exception {
        startServer("core-app", "core-secret", 77L);
        newProcess(EChatDatabase.class, MessageRepositoryImpl.class, ChatMessageRepository.class, ChatRepository.class,
                ValidatingChatDataSource.class, VipMetaDataManager.class, EChatCore.class);
        EChatSDK.init(RuntimeEnvironment.getApplication(), "core-app", "core-secret", "token", "server-app", null, 77L);
        core = EChatCore.getInstance();
        onWorker(() -> connector.initConnection().connect());
        await(() -> connector.isBackEndReady() && !core.getVisitorId().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        onWorker(() -> connector.abortConnect().destroyConnection());
        stopServer();
    }

    @Test
    public void anonymousVisitorBecomesMemberAndListenerHears() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        core.registerUserChangeStatus((oldVisitorId, newVisitorId) -> heard.add(oldVisitorId + ">" + newVisitorId));
        String anonymous = core.getVisitorId();

        EChatCoreServerTest.Status status = new EChatCoreServerTest.Status();
        core.anonymous2Vip("m1", "meta-m1", status);

        assertTrue(status.message, status.await());
        await(() -> !heard.isEmpty());
        assertNotEquals(anonymous, core.getVisitorId());
        assertEquals(anonymous + ">" + core.getVisitorId(), heard.get(0));
        assertTrue(VipMetaDataManager.getInstance().reload().isBoundTo("m1"));
    }

    @Test
    public void anonymousChatsNewerLastMessageIsKeptWhenMergedIntoTheMembersChat() throws Exception {
        String anonymous = core.getVisitorId();
        Chat member = new Chat();
        member.setVisitorId("member-1");
        member.setCompanyId(77L);
        member.setLastMessage("older");
        member.setUpdateTime(System.currentTimeMillis() - 3600000L);
        Chat earlier = new Chat();
        earlier.setVisitorId(anonymous);
        earlier.setCompanyId(77L);
        earlier.setLastMessage("newer");
        earlier.setUpdateTime(System.currentTimeMillis() - 60000L);
        onWorker(() -> core.getChatRepository().insert(member) + core.getChatRepository().insert(earlier));

        // What the 923 merge does with the visitor's local data.
        onWorker(() -> {
            AnonymousVisitorMerger.mergeVisitorData(anonymous, "member-1");
            return null;
        });

        List<Chat> chats = onWorker(() -> core.getChatRepository().findByVisitor("member-1"));
        assertEquals(1, chats.size());
        assertEquals("newer", chats.get(0).getLastMessage());
        assertTrue(onWorker(() -> core.getChatRepository().findByVisitor(anonymous)).isEmpty());
    }

    @Test
    public void chatSwitchesToAnotherRoute() throws Exception {
        Chat chat = new Chat();
        chat.setVisitorId(core.getVisitorId());
        chat.setCompanyId(77L);
        chat.setChatStatus(2);
        onWorker(() -> core.getChatRepository().insert(chat));

        EChatCoreServerTest.Status status = new EChatCoreServerTest.Status();
        core.gotoOtherRouteChat("route-2", status);

        assertTrue(status.message, status.await());
    }

    @Test
    public void memberIsRefusedAnotherAnonymous2VipOnceTheHandshakeSaysSo() throws Exception {
        EChatCoreServerTest.Status bind = new EChatCoreServerTest.Status();
        core.anonymous2Vip("m2", "meta-m2", bind);
        assertTrue(bind.message, bind.await());
        onWorker(() -> connector.abortConnect().destroyConnection().initConnection().connect());
        await(() -> connector.isBackEndReady() && core.isVip());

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

        onWorker(() -> connector.initConnection().connect());

        await(() -> connector.isBackEndReady() && !core.getVisitorId().isEmpty());
        assertNotEquals(cleared, core.getVisitorId());
    }
}
