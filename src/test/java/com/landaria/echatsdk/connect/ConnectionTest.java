/*
 * Each test starts the local ChatServer for app "conn-app" with company 88 and clears the core,
 * metadata and database singletons. It then initialises the SDK and waits until the server's
 * company id is in the core and ConnectManager has its url callback. One test connects and then
 * sends, expecting a stored staff reply and a send status of 1; the other sends without connecting
 * and expects status 0. Database reads and connector calls go through one worker thread, while
 * await keeps the main looper idling.
 */
package com.landaria.echatsdk.connect;

import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.startServer;
import static com.landaria.echatsdk.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The visitor connection against the server stand-in: the handshake puts the visitor into the
 * core and subscribes its channels, and a staff message pushed on them lands in the messages table.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        startServer("conn-app", "conn-secret", 88L);
        // Cleared in every setUp, so each test builds these instances anew instead of reusing
        // those of the previous test.
        newProcess(EChatCore.class, VipMetaDataManager.class, EChatDatabase.class);
    }

    @After
    public void tearDown() throws Exception {
        // The disconnect runs on worker and is waited for, so the connection is closed before the
        // server stops.
        worker.submit(() -> ChatConnector.InstanceHolder.getInstance().disconnect()).get();
        stopServer();
    }

    /**
     * Unlike BooleanSupplier, holds() may throw, which stored() needs because Future.get() throws
     * checked exceptions.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(Condition done) throws Exception {
        // Polls every 30 ms for up to 20 s, idling the main looper between checks.
        for (long end = System.currentTimeMillis() + 20000; !done.holds(); Thread.sleep(30)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The stored message with this mt (pushed) or et (sent), or null. */
    ChatMessage stored(EChatCore core, String type) throws Exception {
        for (ChatMessage message : worker.submit(() -> core.getMessageRepository().getMessagesByVisitor(core.getVisitorId())).get()) {
            // Matches either mt or et, so "1" finds the pushed staff reply and "105" the sent test
            // message; the first match in the repository's order wins.
            if (type.equals(message.getMt()) || type.equals(message.getEt())) {
                return message;
            }
        }
        return null;
    }

    EChatCore init() throws Exception {
        // Company 5 is passed here, but the wait below expects 88, the id the server was started
        // with, so it passes only once the server's answer has replaced it in the core.
        EChatSDK.init(RuntimeEnvironment.getApplication(), "conn-app", "conn-secret", "token", "server-app",
                "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG", 5L);
        EChatCore core = EChatCore.getInstance();
        // A non-null urlCallback on ConnectManager is taken as the sign that the SDK is ready to
        // connect.
        await(() -> core.getPlatformCompanyId() == 88L && ConnectManager.getInstance().urlCallback != null);
        return core;
    }

    @Test
    public void handshakeThenStaffMessageIsStored() throws Exception {
        EChatCore core = init();
        ChatConnector connector = ChatConnector.InstanceHolder.getInstance();

        // initConnection() gives the object whose connect() starts the handshake; both calls run
        // on worker and are waited for.
        worker.submit(() -> connector.initConnection().connect()).get();
        // Ready once the four subscriptions went through and the server answered the 152 with 694.
        await(connector::isBackEndReady);
        // The visitor id ConnectManager got from the handshake must be the same one the core
        // exposes.
        assertEquals(ConnectManager.getInstance().visitorId, core.getVisitorId());

        worker.submit(() -> connector.sendTextTestMessage(88L, "hello")).get();
        // The staff reply (mt 1) is stored, and the server's ack marks the sent message (et 105) sent.
        await(() -> stored(core, "1") != null);
        // A send status of 1 means sent, against the 0 that the offline test expects.
        assertEquals(1, stored(core, "105").getSendStatus());
    }

    @Test
    public void messageSentWithoutConnectionIsStoredAsFailed() throws Exception {
        EChatCore core = init();

        // No connect() call comes before this send, so it goes out with no connection.
        worker.submit(() -> ChatConnector.InstanceHolder.getInstance().sendTextTestMessage(88L, "offline")).get();

        await(() -> stored(core, "105") != null);
        assertEquals(0, stored(core, "105").getSendStatus());
    }
}
